package com.quariren.android.weather4d;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class InternalUrlClient extends WebViewClient {
    final MainActivity activity;
    InternalUrlClient(MainActivity _activity) {

        activity = _activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

}
