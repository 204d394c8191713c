/*
 * Click handler that opens the simulation settings screen from the navigation screen. It replaces
 * the contents of the settings container with a new fragment, using the open transition.
 */
package com.quariren.android.weather4d.settings;

import android.app.FragmentTransaction;
import android.view.View;

import com.quariren.android.weather4d.R;

final class OpenSimuFragmentClickListener
        implements View.OnClickListener {
    final MapSettings fragment;

    OpenSimuFragmentClickListener(MapSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentTransaction transaction = fragment.getFragmentManager()
                .beginTransaction();
        SimulationSettingsFragment settingsFragment = new SimulationSettingsFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The "SimuSettings" tag lets the fragment manager find this instance by name later.
        transaction.replace(R.id.settings_fragment_container, settingsFragment, "SimuSettings");
        // A back press returns to the navigation screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
