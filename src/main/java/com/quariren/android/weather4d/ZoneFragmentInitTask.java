/*
 * UI-thread setup that runs after the grib view is notified. It attaches or reuses the root zone
 * settings fragment and seeds the grib view with the last known location. It then loads the zone
 * state and clears the dirty flag.
 */
package com.quariren.android.weather4d;

import android.app.Fragment;
import android.app.FragmentTransaction;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;
import com.quariren.android.weather4d.settings.RootSettingsFragment;

final class ZoneFragmentInitTask implements Runnable {
	final GribWaitThread thread;

	ZoneFragmentInitTask(GribWaitThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		Fragment f = thread.activity.getFragmentManager().findFragmentByTag(
				"ZoneSettingsRootFragment");
		// A fragment already found by its tag is reused, so it is not added a second time.
		if (f == null) {
			FragmentTransaction ft = thread.activity.getFragmentManager()
					.beginTransaction();
			thread.activity.currentFragment = new RootSettingsFragment();
			ft.add(R.id.settings_fragment_container,
					thread.activity.currentFragment, "ZoneSettingsRootFragment");
			ft.commit();
		} else {
			thread.activity.currentFragment = f;
		}
		MainActivity.lastLocation = thread.activity.getLastGoodLocation();
		if ((MainActivity.lastLocation != null)
				&& (MainActivity.gribView != null)) {
			// The device location is sent only when NMEALocation is 0.
			if (GlobalSettingsActivity.getInt("NMEALocation") == 0) {
				if (GlobalSettingsActivity.getInt("ShowLocation") == 1) {
					MainActivity.gribView.updateGpsData(
							MainActivity.lastLocation.getLatitude(),
							MainActivity.lastLocation.getLongitude(),
							MainActivity.lastLocation.getSpeed(),
							MainActivity.lastLocation.getBearing());
				} else {
					// With ShowLocation off, the grib view gets zeros instead of the real
					// position.
					MainActivity.gribView.updateGpsData(0.0D, 0.0D, 0.0D, 0.0D);
				}
			}
		}
		// Runs whether or not a location was found.
		thread.activity.loadZoneState(10, false);
		thread.activity.contextDirty = false;
	}
}
