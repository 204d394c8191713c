package com.quariren.android.weather4d;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final RouteSelectorFragment fragment;

    BackKeyListener(RouteSelectorFragment routeSelectorFragment) {
        this.fragment = routeSelectorFragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; returning true consumes it, so the dialog's own Back
        // handling does not run. Other keys return false.
        if (keyCode == 4) {
            this.fragment.getActivity().onBackPressed();
            return true;
        }
        return false;
    }
}
