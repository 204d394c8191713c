/*
 * Sends a click on the wind page's header row to the activity's onBackPressed, which leaves the
 * page just as the Back key would.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

final class WindBackClickListener implements View.OnClickListener {
    final  WindSettingsFragment fragment;

    WindBackClickListener(final  WindSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.getActivity().onBackPressed();
    }
}
