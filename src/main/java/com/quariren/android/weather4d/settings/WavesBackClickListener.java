/*
 * Sends a click on the waves page's header row to the activity's onBackPressed, which leaves the
 * page just as the Back key would.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

final class WavesBackClickListener implements View.OnClickListener {
    final  WavesSettingsFragment fragment;

    WavesBackClickListener(final  WavesSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.getActivity().onBackPressed();
    }
}
