package com.quariren.android.weather4d;

/**
 * Application subclass with no behaviour beyond the platform onCreate.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
