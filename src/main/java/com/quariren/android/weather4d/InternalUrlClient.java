package com.quariren.android.weather4d;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link navigation inside the WebView: each requested URL is loaded in the same view, and
 * returning true tells the WebView the host handled it.
 */
final class InternalUrlClient extends WebViewClient {
    final MainActivity activity;
    InternalUrlClient(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

}
