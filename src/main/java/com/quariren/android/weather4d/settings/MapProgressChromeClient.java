/*
 * Chrome client for the location picker's web map. Once the page reports full progress, it runs
 * two page functions: one resizes the map and one initialises it at the activity's latitude,
 * longitude and zoom.
 */
package com.quariren.android.weather4d.settings;

import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class MapProgressChromeClient
        extends WebChromeClient {
    final LocationPickerActivity activity;

    MapProgressChromeClient (LocationPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    @JavascriptInterface
    public final void onProgressChanged(WebView view, int newProgress) {
        // Intermediate progress values are ignored, so the script calls run only after loading
        // completes.
        if (newProgress == 100) {
            activity.webView.loadUrl("javascript:activityResizeMap()");
            // String.valueOf formats numbers with a dot whatever the locale, so the JavaScript
            // arguments stay valid numbers.
            activity.webView.loadUrl("javascript:activityInitialize("
                    + String.valueOf(activity.latitude) + ","
                    + String.valueOf(activity.longitude) + ","
                    + String.valueOf(activity.zoom) + ")");
        }
    }
}
