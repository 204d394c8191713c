/*
 * Launches a place picker seeded with the stored SIMU_LAT and SIMU_LON at zoom 9, with request
 * code 7, so the result comes back to SimulationSettingsFragment.onActivityResult.
 */
package com.quariren.android.weather4d.settings;

import android.content.Intent;
import android.view.View;

import com.quariren.android.weather4d.AppUtils;
import com.quariren.android.weather4d.PlaceFinderActivity;
import com.quariren.android.weather4d.PlaceFinderActivityDialog;

final class PickPositionClickListener implements View.OnClickListener {
    final SimulationSettingsFragment fragment;

    PickPositionClickListener(SimulationSettingsFragment simulationSettingsFragment) {
        this.fragment = simulationSettingsFragment;
    }

    public final void onClick(View v) {
        // With a network connection PlaceFinderActivityDialog is started, otherwise
        // PlaceFinderActivity; both receive the same extras.
        if (AppUtils.isNetworkConnected(this.fragment.getActivity())) {
            Intent i = new Intent(this.fragment.getActivity(), PlaceFinderActivityDialog.class);
            // Coordinates are passed as floats; a missing key falls back to "0", while a
            // non-numeric stored value makes parseFloat throw NumberFormatException.
            i.putExtra("latitude", Float.parseFloat(GlobalSettingsActivity.getValue("SIMU_LAT", "0")));
            i.putExtra("longitude", Float.parseFloat(GlobalSettingsActivity.getValue("SIMU_LON", "0")));
            i.putExtra("zoom", 9);
            this.fragment.startActivityForResult(i, 7);
            return;
        }
        Intent i = new Intent(this.fragment.getActivity(), PlaceFinderActivity.class);
        i.putExtra("latitude", Float.parseFloat(GlobalSettingsActivity.getValue("SIMU_LAT", "0")));
        i.putExtra("longitude", Float.parseFloat(GlobalSettingsActivity.getValue("SIMU_LON", "0")));
        i.putExtra("zoom", 9);
        this.fragment.startActivityForResult(i, 7);
    }
}
