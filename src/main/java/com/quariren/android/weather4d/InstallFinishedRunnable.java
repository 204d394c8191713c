/*
 * Completes installation on the UI thread. It stores the "installed3" flag with a synchronous
 * commit, clears keep-screen-on, dismisses the download dialog, then finishes the activity and
 * restarts it with its current intent so it reloads against the newly installed files.
 */
package com.quariren.android.weather4d;

import android.content.Intent;
import android.preference.PreferenceManager;

final class InstallFinishedRunnable implements Runnable {
	
	final AssetInstallThread installer;
    
    InstallFinishedRunnable(AssetInstallThread installer) {
		
    	this.installer = installer;
	}

	@Override
	public final void run() {
    	
		PreferenceManager.getDefaultSharedPreferences(installer.activity.getApplicationContext()).edit().putBoolean("installed3", true).commit();
    	installer.activity.getWindow().getDecorView().setKeepScreenOn(false);
    	installer.activity.downloadDialog.dismiss();
    	Intent updatedIntent = installer.activity.getIntent();
    	installer.activity.finish();
        installer.activity.startActivity(updatedIntent);
	}
}
