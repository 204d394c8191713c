/*
 * Opens a dialog with a single text field for entering a code. OK hands the field to a submit
 * listener, and Cancel only dismisses the dialog.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

final class CodeEntryDialogListener implements View.OnClickListener {
	final AboutDialogListener owner;

	CodeEntryDialogListener(AboutDialogListener aboutDialogListener) {
		owner = aboutDialogListener;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog.Builder codeDialog = new AlertDialog.Builder(owner.activity);
		codeDialog.setTitle("Enter code...");
		final EditText input = new EditText(owner.activity);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		codeDialog.setView(input);
		// The EditText itself is passed, so its text is read when the verify thread runs, not when
		// this dialog is built.
		codeDialog.setPositiveButton("OK", new CodeSubmitListener(this,
				input));
		codeDialog.setNegativeButton("Cancel",
				new DialogCancelListener(this));
		codeDialog.show();
	}
}
