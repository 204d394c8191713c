/*
 * Shows the about dialog when its view is clicked: the about layout is inflated, placed in an
 * AlertDialog, and its logo view gets a listener that opens the code entry dialog.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class AboutDialogListener implements View.OnClickListener {
	final MainActivity activity;

	AboutDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.about, (ViewGroup) activity
				.findViewById(R.id.root));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		// The logo is where code entry starts, and the listener keeps a reference to this object
		// so later steps can reach the activity through it.
		layout.findViewById(R.id.about_logo).setOnClickListener(
				new CodeEntryDialogListener(this));
		builder.show();
	}
}
