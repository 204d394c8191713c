/*
 * OK handler for the media-removed dialog; it does nothing itself, and the dialog closes on the
 * click.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;

final class MediaRemovedOkListener implements DialogInterface.OnClickListener {
	final StorageReceiver receiver;

	MediaRemovedOkListener(StorageReceiver storageReceiver) {
		this.receiver = storageReceiver;
	}

	@Override
	public final void onClick(
			DialogInterface dialog,
			int which) {
	}
}
