/*
 * Makes a click on the pressure settings root view act like the host activity's back button.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

final class PressureBackClickListener implements View.OnClickListener {
    final PressureSettingsFragment fragment;

    PressureBackClickListener(PressureSettingsFragment pressureSettingsFragment) {
        this.fragment = pressureSettingsFragment;
    }

    public final void onClick(View v) {
        this.fragment.getActivity().onBackPressed();
    }
}
