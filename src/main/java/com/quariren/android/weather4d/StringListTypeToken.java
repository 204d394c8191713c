package com.quariren.android.weather4d;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** The Class StringListTypeToken. */
final class StringListTypeToken extends TypeToken<ArrayList<String>>
{
  
  /** The activity. */
  final MainActivity activity;
  
  /**
   * Instantiates a new string list type token.
   *
   * @param mainActivity the main activity
   */
  StringListTypeToken(MainActivity mainActivity)
  {
    activity = mainActivity;
  }
}
