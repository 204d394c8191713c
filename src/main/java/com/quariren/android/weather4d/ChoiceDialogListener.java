package com.quariren.android.weather4d;

import android.content.DialogInterface;
import android.widget.TextView;

final class ChoiceDialogListener implements DialogInterface.OnClickListener
{
  
  /** The activity. */
  final MapsSubscriptionActivity activity;
  
  /** The options. */
  private final String[] options;
  
  /** The text view. */
  private final TextView textView;
  
  /** The key. */
  private final String key;
  
  /**
   * Instantiates a new choice dialog listener.
   *
   * @param mapsSubscriptionActivity the maps subscription activity
   * @param textView the text view
   * @param options the options
   * @param key the key
   */
  ChoiceDialogListener(MapsSubscriptionActivity mapsSubscriptionActivity, TextView textView, String[] options, String key)
  {
    activity = mapsSubscriptionActivity;
    this.textView = textView;
    this.options = options;
    this.key = key;
  }
  
  /* (non-Javadoc)
   * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    textView.setText(options[which]);
    dialog.cancel();
    activity.applySetting(key, "" + which);
  }
}
