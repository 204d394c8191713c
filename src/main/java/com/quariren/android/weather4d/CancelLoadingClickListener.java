/*
 * Dialog button handler that stops the downloader's task when it exists and has not finished, then
 * dismisses the dialog in every case.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class CancelLoadingClickListener implements DialogInterface.OnClickListener
 {
	final GribDownloader	loader;

	CancelLoadingClickListener(GribDownloader l) {
		loader = l;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		if (loader.task != null && loader.task.getStatus() != AsyncTask.Status.FINISHED) {
			// Passing true lets the task's running thread be interrupted as well as cancelled.
			loader.task.cancel(true);
		}
		dialog.dismiss();
	}
}
