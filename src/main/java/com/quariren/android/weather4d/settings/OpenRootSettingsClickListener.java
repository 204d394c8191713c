/*
 * Click handler that opens the root settings screen. It replaces the contents of the settings
 * container with a new fragment, using the open transition.
 */
package com.quariren.android.weather4d.settings;

import android.app.FragmentTransaction;
import android.view.View;

import com.quariren.android.weather4d.R;

final class OpenRootSettingsClickListener
        implements View.OnClickListener {
    final GlobalSettingsFragment fragment;

    OpenRootSettingsClickListener(GlobalSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        FragmentTransaction transaction = fragment.getFragmentManager()
                .beginTransaction();

        RootSettingsFragment settingsFragment = new RootSettingsFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.settings_fragment_container, settingsFragment);
        // Adding to the back stack lets a back press restore the previous screen. Each click
        // creates a fresh fragment and adds another entry.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
