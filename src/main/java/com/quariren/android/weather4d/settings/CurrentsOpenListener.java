/*
 * Opens the currents settings page from the root settings page. A click puts a new
 * CurrentsSettingsFragment in place of whatever fills the settings container, with the open
 * transition, and records the swap on the back stack so Back can undo it.
 */
package com.quariren.android.weather4d.settings;

import android.app.FragmentTransaction;
import android.view.View;

import com.quariren.android.weather4d.R;

final class CurrentsOpenListener implements View.OnClickListener {
    final  RootSettingsFragment fragment;

    CurrentsOpenListener(final  RootSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction();
        CurrentsSettingsFragment currentsFragment = new CurrentsSettingsFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.settings_fragment_container, currentsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
