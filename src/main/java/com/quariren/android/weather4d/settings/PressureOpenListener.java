/*
 * Opens the pressure settings page from the root settings page. A click puts a new
 * PressureSettingsFragment in place of whatever fills the settings container, with the open
 * transition, and records the swap on the back stack so Back can undo it.
 */
package com.quariren.android.weather4d.settings;

import android.app.FragmentTransaction;
import android.view.View;

import com.quariren.android.weather4d.R;

final class PressureOpenListener implements View.OnClickListener {
    final  RootSettingsFragment fragment;

    PressureOpenListener(final  RootSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction();
        PressureSettingsFragment pressureFragment = new PressureSettingsFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.settings_fragment_container, pressureFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
