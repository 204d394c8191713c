/*
 * Native-backed map view that shows a latitude/longitude rectangle. The native controller is
 * created when rendering starts, and the area is passed to it only after the first surface resize.
 * Any setArea call made before that is stored in the four bound fields and applied at that point.
 */
package com.quariren.android.weather4d;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class AreaMapView extends W4DJNIView {
	/**
	 * Becomes true after the first surface resize, and until then setArea only stores its bounds.
	 */
	boolean ready = false;
	double minLatitude = -90.0;
	double maxLatitude = 90.0;
	double minLongitude = -180.0;
	double maxLongitude = 180.0;

	public AreaMapView(Activity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onRenderStart() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		this.assetManager = getResources().getAssets();
		// Physical pixels per dip plus 0.5 for rounding, so at density 2.0 this gives 2.5.
		float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F,
				getResources().getDisplayMetrics()) + 0.5F;
		// The previous controller handle is passed back in, and densityDpi is sent for both axes.
		this.nativeController = jniCreateAreaController(this.assetManager,
				MainActivity.appDataPath,
				this.activity.getFilesDir().getAbsolutePath(), metrics.densityDpi,
				metrics.densityDpi, metrics.widthPixels, metrics.heightPixels, px1,
				this.nativeController);
	}

	// Until the surface is ready, the area is only stored and applied later.
	public final void setArea(double minLatitude, double maxLatitude, double minLongitude,
			double maxLongitude) {
		if (this.ready) {
			jniSetArea(minLatitude, maxLatitude, minLongitude, maxLongitude, true, nativeController);
		} else {
			this.minLatitude = minLatitude;
			this.minLongitude = minLongitude;
			this.maxLatitude = maxLatitude;
			this.maxLongitude = maxLongitude;
		}
	}

	@Override
	public final void onSurfaceResized() {
		if (!this.ready) {
			// Passes false for the flag, where setArea passes true once the view is ready.
			jniSetArea(this.minLatitude, this.maxLatitude, this.minLongitude,
					this.maxLongitude, false, this.nativeController);
			this.ready = true;
		}
	}
}
