/*
 * Back action for the cape settings screen: a click on the view asks the fragment's activity to
 * handle a back press.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

final class CapeBackClickListener
        implements View.OnClickListener {
    final CapeSettingsFragment fragment;

    CapeBackClickListener (CapeSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.getActivity().onBackPressed();
    }
}
