/*
 * Back action for the currents settings screen: a click on the header row asks the fragment's
 * activity to handle a back press.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

final class CurrentsBackClickListener
        implements View.OnClickListener {
    final CurrentsSettingsFragment fragment;

    CurrentsBackClickListener (CurrentsSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.getActivity().onBackPressed();
    }
}
