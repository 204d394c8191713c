/*
 * Asks the user to confirm a reset to default settings. A click on the root page's reset button
 * shows a yes/no dialog, and both of its buttons report to one DefaultSettingsConfirmListener,
 * which acts only on yes.
 */
package com.quariren.android.weather4d.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.quariren.android.weather4d.R;

final class DefaultSettingsClickListener implements View.OnClickListener {
    final  RootSettingsFragment fragment;

    DefaultSettingsClickListener(final  RootSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // One listener serves both buttons and tells them apart by the button code it receives.
        DialogInterface.OnClickListener listener = new DefaultSettingsConfirmListener(this);
        new AlertDialog.Builder(this.fragment.getActivity()).setTitle(R.string.settings).setMessage(R.string.default_settings_message).setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener).show();
    }
}
