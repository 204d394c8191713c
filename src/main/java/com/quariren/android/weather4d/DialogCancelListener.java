/*
 * Cancel-button handler for the code entry dialog; it dismisses the dialog and does nothing else.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	final CodeEntryDialogListener owner;

	DialogCancelListener(
			CodeEntryDialogListener codeEntryDialogListener) {
		owner = codeEntryDialogListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
