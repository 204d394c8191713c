package com.quariren.android.weather4d.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quariren.android.weather4d.R;

/**
 * Position picker on a local web map page (assets/location_picker.html). Takes the extras
 * "latitude", "longitude" (float) and "zoom" (int), as PlaceFinderActivity does in pick mode.
 */
public final class LocationPickerActivity extends Activity {
    WebView webView;
    EditText searchField;
    double latitude;
    double longitude;
    int zoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        latitude = getIntent().getFloatExtra("latitude", 0f);
        longitude = getIntent().getFloatExtra("longitude", 0f);
        zoom = getIntent().getIntExtra("zoom", 9);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        searchField = new EditText(this);
        searchField.setSingleLine(true);
        bar.addView(searchField, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button search = new Button(this);
        search.setText(R.string.search);
        search.setOnClickListener(new MapSearchClickListener(this));
        bar.addView(search);
        layout.addView(bar);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Once the page has loaded, the client sizes the map and centres it on the position.
        webView.setWebChromeClient(new MapProgressChromeClient(this));
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        webView.loadUrl("file:///android_asset/location_picker.html");
    }
}
