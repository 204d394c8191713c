package com.quariren.android.weather4d;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

/**
 * Loads the global settings where the process starts, so that a push that starts it reads them.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalSettingsActivity.load(this);
    }
}
