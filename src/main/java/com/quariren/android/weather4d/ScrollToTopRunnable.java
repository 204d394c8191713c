package com.quariren.android.weather4d;

import android.widget.ScrollView;

final class ScrollToTopRunnable implements Runnable
{
  
  /** The activity. */
  final MapsSubscriptionActivity activity;
  
  /** The scroll view. */
  private final ScrollView scrollView;
  
  /**
   * Instantiates a new scroll to top runnable.
   *
   * @param mapsSubscriptionActivity the maps subscription activity
   * @param scrollView the scroll view
   */
  ScrollToTopRunnable(MapsSubscriptionActivity mapsSubscriptionActivity, ScrollView scrollView)
  {
    activity = mapsSubscriptionActivity;
    this.scrollView = scrollView;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  public final void run()
  {
    scrollView.scrollTo(0, 0);
  }
}
