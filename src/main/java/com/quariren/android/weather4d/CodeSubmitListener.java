/*
 * Dialog OK handler that starts a background thread to verify the entered code, then closes the
 * dialog without waiting for the result.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;
import android.widget.EditText;

final class CodeSubmitListener implements DialogInterface.OnClickListener {
	final CodeEntryDialogListener owner;
	private final EditText text;

	CodeSubmitListener(
			CodeEntryDialogListener codeEntryDialogListener,
			EditText input) {
		owner = codeEntryDialogListener;
		text = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The network request runs on its own thread, off the UI thread.
		new CodeVerifyThread(this, text).start();
		dialog.cancel();
	}
}
