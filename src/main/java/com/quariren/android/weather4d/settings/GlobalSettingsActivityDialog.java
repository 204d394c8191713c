/*
 * Adds nothing to GlobalSettingsActivity; it is the same activity under another class name.
 */
package com.quariren.android.weather4d.settings;

public class GlobalSettingsActivityDialog extends GlobalSettingsActivity
{

}
