/*
 * Shrinks a view's height linearly to zero, then hides it and restores its height so it shows at
 * full size when made visible again.
 */
package com.quariren.android.weather4d;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class CollapseAnimation extends Animation {
	final MainActivity activity;
	private final View target;
	private final int originalHeight;

	CollapseAnimation(MainActivity activity, View view, int height) {
		this.activity = activity;
		this.target = view;
		this.originalHeight = height;
	}

	@Override
	protected final void applyTransformation(float time, Transformation transformation) {
		// The view is set GONE before its original height is restored, so the restored height is
		// never drawn.
		if (time == 1.0F) {
			this.target.setVisibility(View.GONE);
			this.activity.scheduleLayout();
			this.target.getLayoutParams().height = this.originalHeight;
			this.target.requestLayout();
		} else {
			// For example, height 200 at time 0.25 gives 200 - 50 = 150.
			this.target.getLayoutParams().height = (this.originalHeight - (int) (this.originalHeight * time));
			this.target.requestLayout();
		}
	}

	@Override
	public final boolean willChangeBounds() {
		return true;
	}
}
