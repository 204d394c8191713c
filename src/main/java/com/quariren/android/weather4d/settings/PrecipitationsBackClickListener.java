/*
 * Makes a click on the precipitation settings root view act like the host activity's back button.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

final class PrecipitationsBackClickListener implements View.OnClickListener {
    final PrecipitationsSettingsFragment fragment;

    PrecipitationsBackClickListener(PrecipitationsSettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    public final void onClick(View v) {
        this.fragment.getActivity().onBackPressed();
    }
}
