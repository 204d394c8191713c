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
        // Returning true consumes both Back's down and up events, so
        // the dialog's own Back handling does not run, and the activity's runs once, on the up.
        // Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                this.fragment.getActivity().onBackPressed();
            return true;
        }
        return false;
    }
}
