/*
 * Click handler that opens the cape settings screen. It replaces the contents of the settings
 * container with a new fragment, using the open transition.
 */
package com.quariren.android.weather4d.settings;

import android.app.FragmentTransaction;
import android.view.View;

import com.quariren.android.weather4d.R;

final class OpenCapeSettingsClickListener
        implements View.OnClickListener {

    final RootSettingsFragment settingsFragment;

    OpenCapeSettingsClickListener(RootSettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentTransaction transaction = settingsFragment.getFragmentManager()
                .beginTransaction();
        CapeSettingsFragment fragment = new CapeSettingsFragment();

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.settings_fragment_container, fragment);
        // Adding to the back stack lets a back press restore the previous screen. Each click
        // creates a fresh fragment and adds another entry.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
