/*
 * Click handler that opens the navigation settings screen as a new MapSettings fragment. It
 * replaces the contents of the settings container with the open transition.
 */
package com.quariren.android.weather4d.settings;

import android.app.FragmentTransaction;
import android.view.View;

import com.quariren.android.weather4d.R;

final class OpenNavigationSettingsClickListener
        implements View.OnClickListener {
    final GlobalSettingsFragment fragment;

    OpenNavigationSettingsClickListener(GlobalSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentTransaction transaction = fragment.getFragmentManager()
                .beginTransaction();

        MapSettings settingsFragment = new MapSettings();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.settings_fragment_container,
                settingsFragment, "NavigationSettings");
        // A back press returns to the screen that was replaced.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
