package com.quariren.android.weather4d;

import android.view.KeyEvent;
import android.view.View;

final class EnterKeyListener implements View.OnKeyListener {

    final PlaceFinderActivity parent;

    EnterKeyListener(PlaceFinderActivity activity) {
        parent = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Enter starts the place search on its key down, and both its events are consumed; any
        // other key returns false so normal handling continues.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) parent.startSearch();
            return true;
        } else {
            return false;
        }
    }
}
