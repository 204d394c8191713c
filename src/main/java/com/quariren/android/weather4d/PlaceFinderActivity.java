/*
 * Shows a map either to search for a typed place and add it to a zone, or, when a nonzero zoom is
 * passed, to pick a position by a marker. Start data comes from intent extras on first creation
 * and from the saved state after recreation, under the same keys onSaveInstanceState writes. A
 * search hands the field's text to a GeocodeThread, and the static fetchGeocode returns the
 * geocoding reply as JSON. The OK or add menu item ends the screen with setResult: the zone and
 * its index in search mode, the marker's coordinates in pick mode. Each lifecycle callback is
 * forwarded to the MapView.
 */
package com.quariren.android.weather4d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceFinderActivity extends Activity {
    /**
     * Start position and zoom; a nonzero zoom selects pick mode everywhere below, and 0 (the
     * default when the extra is missing) selects search mode.
     */
    float latitude;
    float longitude;
    int zoom;
    /**
     * Screen density, used to turn the zone outline's 2 dp width into pixels.
     */
    float density;

    protected MenuItem actionItem;
    protected ImageView showButton;
    protected EditText placeField;
    protected MapView mapView;
    protected GoogleMap map;
    protected Zone zone;
    /**
     * Passed through unchanged into the result so the caller knows which zone was edited.
     */
    protected int zoneIndex;
    /**
     * 0 on phones, 1 on big tablets; onCreateOptionsMenu also uses it as the index of the action
     * menu item.
     */
    private int dialogMode = 0;
    /**
     * Only set in pick mode; its position is what place_add returns.
     */
    Marker marker;

    /**
     * When non-null at place_add, it is named from the text field and added to the zone.
     */
    Zone.Location location = null;

    /**
     * Never returns null: on a network error the body stays empty, parsing "" throws, and the
     * caller gets an empty JSONObject.
     */
    public static JSONObject fetchGeocode(String address) {

        HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + address + "&ka&sensor=false");
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        StringBuilder stringBuilder = new StringBuilder();


        try {
            response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            // The body is UTF-8, so multibyte characters in place names are decoded whole.
            InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
            int b;
            // Reads one char at a time until read() returns -1 at end of stream.
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
            stream.close();
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Releases the connection, also after a failed request.
            client.getConnectionManager().shutdown();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Reads the text on the calling thread, then starts a GeocodeThread with it and returns
     * without waiting for it.
     */
    final void startSearch() {
        String geocodePlace = placeField.getText().toString();
        Thread geocodeThread = new GeocodeThread(this, this, geocodePlace);
        geocodeThread.start();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        // Big tablets get a dimmed floating window: 80% of the screen height and 700 dp wide, e.g.
        // heightPixels 1600 and density 2.0 give 1280 by 1400 px.
        if (AppUtils.isBigTablet(this) == true) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            LayoutParams attributes = getWindow().getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            attributes.height = (int) (displayMetrics.heightPixels * .8);

            attributes.width = (int) (700 * displayMetrics.density);
            attributes.alpha = 1.0f;
            attributes.dimAmount = 0.5f;
            getWindow().setAttributes(attributes);
            density = displayMetrics.density;

            setContentView(R.layout.place_finder);
            dialogMode = 1;

            // Extras are read only on first creation; after recreation the saved state below is
            // used instead.
            if (bundle != null && savedInstanceState == null) {
                String jsonZone = bundle.getString("JSonZone");
                zoneIndex = bundle.getInt("ZoneIndex", -1);
                // The zone is decoded only when both the index and the JSON are present; otherwise
                // it stays null.
                if ((zoneIndex != -1) && (jsonZone != null)) {
                    Gson gson = new Gson();
                    zone = gson.fromJson(jsonZone, Zone.class);
                }
                latitude = bundle.getFloat("latitude");
                longitude = bundle.getFloat("longitude");
                zoom = bundle.getInt("zoom");
            }

        } else {

            // Phone layout: full screen with an up arrow that onOptionsItemSelected treats as
            // back.
            getActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.place_finder);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            density = displayMetrics.density;

            if (bundle != null && savedInstanceState == null) {
                String jsonZone = bundle.getString("JSonZone");
                zoneIndex = bundle.getInt("ZoneIndex", -1);
                if ((zoneIndex != -1) && (jsonZone != null)) {
                    Gson gson = new Gson();
                    zone = gson.fromJson(jsonZone, Zone.class);
                }
                latitude = bundle.getFloat("latitude");
                longitude = bundle.getFloat("longitude");
                zoom = bundle.getInt("zoom");
            }

        }

        // Restores the values written by onSaveInstanceState; a null JSON string makes Gson return
        // a null zone, and a missing index defaults to 0 here rather than -1.
        if (savedInstanceState != null) {
            String jsonZone = savedInstanceState.getString("JSonZone");
            zone = new Gson().fromJson(jsonZone, Zone.class);
            zoneIndex = savedInstanceState.getInt("ZoneIndex", 0);
            latitude = savedInstanceState.getFloat("latitude");
            longitude = savedInstanceState.getFloat("longitude");
            zoom = savedInstanceState.getInt("zoom");
        }

        showButton = (ImageView) findViewById(R.id.btn_show);
        placeField = (EditText) findViewById(R.id.et_place);
        mapView = (MapView) findViewById(R.id.map_view);
        // The MapView needs its own onCreate with the same bundle, and MapsInitializer must run
        // before CameraUpdateFactory is used.
        mapView.onCreate(savedInstanceState);

        MapsInitializer.initialize(this);
        map = mapView.getMap();

        // Repeat the search once the views exist again after a restore. The search needs the
        // zone's box, so a screen without a zone (pick mode) has none to repeat.
        if (savedInstanceState != null && zone != null) {
            startSearch();
        }

        // Pick mode hides the search controls, puts a marker at the start position and centers the
        // camera there at the given zoom.
        if (zoom != 0) {
            getActionBar().setTitle(R.string.pick_location);
            showButton.setVisibility(View.GONE);
            placeField.setVisibility(View.GONE);

            MarkerOptions markerOps = new MarkerOptions();
            LatLng markerPos = new LatLng(latitude, longitude);

            markerOps.position(markerPos);
            markerOps.title("Boat");
            markerOps.draggable();
            marker = map.addMarker(markerOps);

            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(markerPos, zoom);
            map.moveCamera(update);
            map.setOnMapClickListener(new MapClickListener(this));

        } else {
            // Search mode instead reacts to taps on result markers and their info windows.
            map.setOnMarkerClickListener(new MapMarkerClickListener(this));
            map.setOnInfoWindowClickListener(new PlaceMarkerSelectListener(this));
        }

        if (zone != null) {
            // Draws the zone's box as a closed line of five points ending at the first corner;
            // width is 2 dp, e.g. 6 px at density 3.
            map.addPolyline(new PolylineOptions().add(
                    new LatLng(zone.latMin, zone.lonMin),
                    new LatLng(zone.latMax, zone.lonMin),
                    new LatLng(zone.latMax, zone.lonMax),
                    new LatLng(zone.latMin, zone.lonMax),
                    new LatLng(zone.latMin, zone.lonMin)).geodesic().width(2 * density)
            );
            // The layout listener is only registered while the observer is alive, since a dead
            // observer cannot take listeners.
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new MapLayoutListener(this));
            }
        }

        // Set up the buttons' listeners
        if (zoom == 0) {
            // If not in "pick position" mode
            placeField.setFocusable(true);
            // Set up the Enter Key listener on the Place field
            placeField.setOnKeyListener(new EnterKeyListener(this));
            // Set up the click listener for the Show Position button
            showButton.setOnClickListener(new PlaceSearchClickListener(this));
        }

        // HideStatusBar: 1 forces fullscreen, 0 clears it, 2 follows whether MainActivity.gribView
        // is rendering; any other value leaves the flags as they are.
        if (GlobalSettingsActivity.getInt("HideStatusBar") == 1) {
            LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }

        if (GlobalSettingsActivity.getInt("HideStatusBar") == 0) {
            LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }

        if (GlobalSettingsActivity.getInt("HideStatusBar") == 2) {
            if (MainActivity.gribView.renderEnabled) {
                LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
            } else {
                LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.place_finder, menu);
        // dialogMode picks the action item: index 0 on phones, 1 on tablets. It starts disabled;
        // in pick mode it becomes an enabled "OK" and, on tablets, the first item is hidden.
        actionItem = menu.getItem(dialogMode);
        actionItem.setEnabled(false);
        if (zoom != 0) {
            if (dialogMode == 1) {
                menu.getItem(0).setVisible(false);
            }
            actionItem.setTitle("OK");
            actionItem.setIcon(null);
            actionItem.setEnabled(true);

        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up and cancel both leave through onBackPressed, so no result is set.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.place_cancel:
                onBackPressed();
                break;
            // Search mode needs a non-null zone, which is serialized back with its index; pick
            // mode returns the marker's position as doubles.
            case R.id.place_add:
                if (zoom == 0) {
                    if (location != null) {
                        location.name = placeField.getEditableText().toString();
                        zone.addLocation(location);
                    }

                    Intent locationIntent = new Intent();
                    locationIntent.putExtra("Zone", zone.toJson());
                    locationIntent.putExtra("ZoneIndex", zoneIndex);
                    setResult(RESULT_OK, locationIntent);
                    finish();
                } else {
                    Intent locationIntent = new Intent();
                    locationIntent.putExtra("latitude", marker.getPosition().latitude);
                    locationIntent.putExtra("longitude", marker.getPosition().longitude);
                    setResult(RESULT_OK, locationIntent);
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mapView.onSaveInstanceState(savedInstanceState);
        // Writes null JSON when there is no zone so restore yields a null zone again; the keys
        // must match those read in onCreate.
        savedInstanceState.putString("JSonZone", zone != null ? zone.toJson() : null);
        savedInstanceState.putInt("ZoneIndex", zoneIndex);
        savedInstanceState.putFloat("latitude", latitude);
        savedInstanceState.putFloat("longitude", longitude);
        savedInstanceState.putInt("zoom", zoom);
    }
}
