/*
 * Handles the Done action on the NMEA port field. It hides the keyboard, moves focus to the dummy
 * view and checks that the text is a whole number from 1 to 65535. It then stores the text as
 * "NMEAPort" and closes the editor.
 */
package com.quariren.android.weather4d.settings;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.android.weather4d.R;

final class NmeaPortEditorActionListener implements TextView.OnEditorActionListener {
    final MapSettings fragment;

    NmeaPortEditorActionListener (MapSettings fragment) {
        this.fragment = fragment;
    }


    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Other editor actions return false and fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            fragment.dummyFocusView.requestFocus();
            // Empty, non-numeric or int-overflowing text and values outside 1 to 65535 all show
            // the toast, clear the field and consume the action.
            try {
                int portInt = Integer.parseInt(fragment.portEdit.getText().toString());
                // A number outside the range is sent through the same catch block as unparsable
                // text, so both cases share one error path.
                if (portInt < 1 || portInt > 65535) {throw new NumberFormatException();}
            } catch (NumberFormatException e) {
                Toast.makeText(v.getContext(), fragment.getString(R.string.invalid_port),
                        Toast.LENGTH_SHORT).show();
                fragment.portEdit.setText("");
                // Returning here skips the save, so a rejected entry never reaches the settings
                // and the editor stays open.
                return true;
            }
            ((SettingsCallbacks) fragment.getActivity())
                    .putSetting("NMEAPort", fragment.portEdit.getText().toString());
            // The text is stored as typed, not as the parsed number, so "0080" passes the check as
            // 80 but is saved as "0080".
            fragment.dismissEditor();
            handled = true;
        }
        return handled;
    }
}
