/*
 * Handles the Done action on the NMEA host field. It hides the keyboard and moves focus to the
 * fragment's dummy view. If the text matches the fragment's ipPattern, it stores the text as
 * "NMEAHost" and closes the editor. Otherwise it shows an error toast and clears the field.
 */
package com.quariren.android.weather4d.settings;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.android.weather4d.R;

final class NmeaHostEditorActionListener
        implements TextView.OnEditorActionListener {
    final MapSettings fragment;

    NmeaHostEditorActionListener (MapSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Other editor actions return false, leaving them to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Moving focus away takes the cursor out of the edit field before the result is shown.
            fragment.dummyFocusView.requestFocus();
            // The whole text must match the pattern, not just a part of it.
            if (fragment.ipPattern.matcher(fragment.hostEdit.getText().toString()).matches()) {
                ((SettingsCallbacks) fragment.getActivity())
                        .putSetting("NMEAHost", fragment.hostEdit.getText().toString());
                fragment.dismissEditor();
            } else {
                Toast.makeText(v.getContext(), fragment.getString(R.string.invalid_ip),
                        Toast.LENGTH_SHORT).show();
                // The editor stays open after a rejected entry so the user can retype.
                fragment.hostEdit.setText("");
            }
            // The action is consumed whether or not the host was accepted.
            handled = true;
        }
        return handled;
    }
}
