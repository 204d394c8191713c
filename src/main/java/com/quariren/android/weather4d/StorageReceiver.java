/*
 * On a storage broadcast, recomputes the app data directory on the first two storage volumes and
 * hands both paths to the grib view. If fewer than two volumes remain while the cache location is
 * 1, the setting falls back to 0 and is saved, and the user is shown a notice.
 */
package com.quariren.android.weather4d;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.util.List;

final class StorageReceiver extends BroadcastReceiver {
	final MainActivity activity;

	StorageReceiver(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		List<StorageUtils.StorageVolume> volumes = StorageUtils.getVolumes();
		final String address = "/Android/data/"
				+ this.activity.getApplicationContext().getPackageName() + "/";
		// A missing volume gives null; for example, with one volume path1 is null.
		String path0 = (volumes.size() > 0) ? volumes.get(0).path.getAbsolutePath()
				+ address : null;
		String path1 = (volumes.size() > 1) ? volumes.get(1).path.getAbsolutePath()
				+ address : null;
		MainActivity.gribView.updateMediaPaths(path0, path1);
		if (volumes.size() < 2) {
			// Only a cache location of 1 is reset here, and other values are left as they are.
			if (GlobalSettingsActivity.getInt("CacheLocation") == 1) {
				GlobalSettingsActivity.putValue("CacheLocation", "0");
				if (MainActivity.gribView != null) {
					MainActivity.gribView.putSetting("CacheLocation", "0");
				}
				GlobalSettingsActivity.save(this.activity);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				alertDialogBuilder.setTitle("Info");
				// Not cancelable, so the user must press OK to dismiss it.
				alertDialogBuilder.setMessage(R.string.media_removed).setCancelable(false)
						.setPositiveButton("OK", new MediaRemovedOkListener(this));
				alertDialogBuilder.create().show();
			}
		}
	}
}
