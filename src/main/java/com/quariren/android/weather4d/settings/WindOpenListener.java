/*
 * Opens the wind settings page from the root settings page. A click puts a new
 * WindSettingsFragment in place of whatever fills the settings container, with the open
 * transition, and records the swap on the back stack so Back can undo it.
 */
package com.quariren.android.weather4d.settings;

import android.app.FragmentTransaction;
import android.view.View;

import com.quariren.android.weather4d.R;

final class WindOpenListener implements View.OnClickListener {
    final  RootSettingsFragment fragment;

    WindOpenListener(final  RootSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction();
        WindSettingsFragment windFragment = new WindSettingsFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.settings_fragment_container, windFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
