package com.quariren.android.weather4d;

import android.view.KeyEvent;
import android.view.View;

final class EnterKeyListener implements View.OnKeyListener {

    final PlaceFinderActivity parent;

    EnterKeyListener(PlaceFinderActivity placefinderactivity) {
        parent = placefinderactivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Enter starts the place search and is consumed; any other key returns false so normal
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            parent.startSearch();
            return true;
        } else {
            return false;
        }
    }
}
