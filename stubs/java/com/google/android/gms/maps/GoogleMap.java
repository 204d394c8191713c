package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps GoogleMap (play-services-maps, not served by Maven Central), a
 * plain stand-in for the map renderer: no tiles are drawn. It holds the markers, polylines,
 * camera and listeners the callers set: clear() removes the markers and lines, moveCamera moves
 * the camera, and setOnMapClickListener, setOnMarkerClickListener and setOnInfoWindowClickListener
 * set the listeners.
 * Its MapView hands it taps and drags, and draws the markers and lines with the Web Mercator
 * projection kept here.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        /** True when the listener handled the click; false lets the map open the info window. */
        boolean onMarkerClick(Marker marker);
    }

    /** Map-click listener: gets the tapped point. */
    public interface OnMapClickListener {
        void onMapClick(LatLng latlng);
    }

    /** Info-window-click listener: gets the marker whose open info window was tapped. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView view;
    final List<Marker> markers = new ArrayList<Marker>();
    final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    LatLng target = new LatLng(0, 0);
    float zoom = 0f;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fit(update.bounds, update.padding);
        } else {
            target = update.target;
            if (!Float.isNaN(update.zoom)) {
                zoom = update.zoom;
            }
        }
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * A tap at a view point. On a marker whose info window is open it goes to the info-window
     * listener; on another marker to the marker listener, and unless that returns true the
     * marker's info window opens (closing the others) and the camera centres on it; elsewhere the
     * map-click listener gets the point.
     */
    void tap(float x, float y) {
        float radius = 24 * view.getResources().getDisplayMetrics().density;
        Marker hit = null;
        for (int i = markers.size() - 1; i >= 0 && hit == null; i--) {
            PointF p = toScreen(markers.get(i).getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= radius) {
                hit = markers.get(i);
            }
        }
        if (hit == null) {
            if (mapClickListener != null) {
                mapClickListener.onMapClick(fromScreen(x, y));
            }
        } else if (hit.isInfoWindowShown()) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(hit);
            }
        } else if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
            for (Marker marker : markers) {
                marker.hideInfoWindow();
            }
            hit.showInfoWindow();
            target = hit.getPosition();
        }
        view.invalidate();
    }

    /** A drag by a view offset: the map follows the finger. */
    void pan(float dx, float dy) {
        target = fromScreen(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy);
        view.invalidate();
    }

    /** Width of the whole world in pixels at the current zoom (256 dp at zoom 0). */
    private double worldSize() {
        return 256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double mercX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static LatLng fromMerc(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }

    PointF toScreen(LatLng p) {
        double w = worldSize();
        double dx = mercX(p.longitude) - mercX(target.longitude);
        // the shorter way round the world
        if (dx > 0.5) {
            dx -= 1;
        } else if (dx < -0.5) {
            dx += 1;
        }
        double dy = mercY(p.latitude) - mercY(target.latitude);
        return new PointF((float) (view.getWidth() / 2.0 + dx * w), (float) (view.getHeight() / 2.0 + dy * w));
    }

    LatLng fromScreen(float x, float y) {
        double w = worldSize();
        return fromMerc(mercX(target.longitude) + (x - view.getWidth() / 2.0) / w,
                mercY(target.latitude) + (y - view.getHeight() / 2.0) / w);
    }

    /** Centres on the box at the largest zoom (0 to 21) that shows it inside the padding. */
    private void fit(LatLngBounds bounds, int padding) {
        double x0 = mercX(bounds.southwest.longitude);
        double dx = mercX(bounds.northeast.longitude) - x0;
        if (dx < 0) {
            dx += 1;
        }
        double y0 = mercY(bounds.northeast.latitude);
        double dy = mercY(bounds.southwest.latitude) - y0;
        target = fromMerc(x0 + dx / 2, y0 + dy / 2);
        double w = Math.max(1, view.getWidth() - 2 * padding);
        double h = Math.max(1, view.getHeight() - 2 * padding);
        double world = Math.min(w / Math.max(dx, 1e-9), h / Math.max(dy, 1e-9));
        double z = Math.log(world / (256.0 * view.getResources().getDisplayMetrics().density)) / Math.log(2);
        zoom = (float) Math.max(0, Math.min(21, z));
    }
}
