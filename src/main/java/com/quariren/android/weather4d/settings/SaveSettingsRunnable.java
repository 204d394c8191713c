/*
 * Runnable that saves the activity's settings by passing it to GlobalSettingsActivity.save when
 * run.
 */
package com.quariren.android.weather4d.settings;

final class SaveSettingsRunnable
        implements Runnable {
    final GlobalSettingsActivity activity;

    SaveSettingsRunnable (GlobalSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        GlobalSettingsActivity.save(activity);
    }
}
