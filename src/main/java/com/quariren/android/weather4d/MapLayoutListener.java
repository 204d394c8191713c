/*
 * Fits the place finder map to the current zone once the map view has been laid out, because a
 * bounds camera update without explicit size needs the view's dimensions.
 */
package com.quariren.android.weather4d;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

final class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PlaceFinderActivity parent;

    MapLayoutListener(PlaceFinderActivity activity) {
        parent = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // The listener removes itself first so the fit runs only once. Below Jelly Bean the older
        // method name is used, because the newer one does not exist there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            parent.mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        else
            parent.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Padding is 16 dp in pixels: at density 2.0 it is 32 px around the zone's south-west to
        // north-east box.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(parent.zone.latMin, parent.zone.lonMin), new LatLng(parent.zone.latMax, parent.zone.lonMax)), (int) (16F * parent.density));
        parent.map.moveCamera(update);
    }
}
