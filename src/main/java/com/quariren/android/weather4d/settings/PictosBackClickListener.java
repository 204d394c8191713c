/*
 * Makes a click on the pictograms settings root view act like the host activity's back button.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

final class PictosBackClickListener implements View.OnClickListener {
    final PictosSettingsFragment fragment;

    PictosBackClickListener(PictosSettingsFragment pictosSettingsFragment) {
        this.fragment = pictosSettingsFragment;
    }

    public final void onClick(View v) {
        this.fragment.getActivity().onBackPressed();
    }
}
