/*
 * Shows the terms-of-service page bundled in the app's assets in a WebView, with the action bar's
 * up arrow working as back.
 */
package com.quariren.android.weather4d;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

public class GeoTOSActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_geo_tos);

        WebView webView = (WebView)findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/geogarage_tos.html");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses back navigation and consumes the event; other items go to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
