/*
 * Sends a click on the temperature page's header row to the activity's onBackPressed, which leaves
 * the page just as the Back key would.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

final class TemperatureBackClickListener implements View.OnClickListener {
    final  TemperatureSettingsFragment fragment;

    TemperatureBackClickListener(final  TemperatureSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.getActivity().onBackPressed();
    }
}
