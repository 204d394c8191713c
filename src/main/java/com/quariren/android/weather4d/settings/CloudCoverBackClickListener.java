/*
 * Back action for the cloud cover settings screen: a click on the header row asks the fragment's
 * activity to handle a back press, popping this screen.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

final class CloudCoverBackClickListener
        implements View.OnClickListener {
    final CloudCoverSettingsFragment fragment;

    CloudCoverBackClickListener (CloudCoverSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.getActivity().onBackPressed();
    }
}
