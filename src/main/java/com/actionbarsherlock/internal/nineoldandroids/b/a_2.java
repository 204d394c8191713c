package com.actionbarsherlock.internal.nineoldandroids.b;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.nineoldandroids.b.a.a;

/**
 * Routes alpha and translation through the shared animation proxy below Honeycomb (a.a true) and
 * through the platform view on newer versions.
 */
public abstract class a_2 extends ViewGroup {
	// only present on pre-Honeycomb devices
	private final a a_4;

	public a_2(Context context) {
		super(context);
		// The proxy exists only when a.a is true, so a_4 is null on newer versions; every getter
		// and setter checks a.a before touching it.
		a_4 = a.a ? a.a(this)
				: null;
	}

	public a_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		a_4 = a.a ? a.a(this)
				: null;
	}
	public a_2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		a_4 = a.a ? a.a(this)
				: null;
	}

	@Override
	public float getAlpha() {
		return a.a ? a_4.a() : super
				.getAlpha();
	}

	@Override
	public float getTranslationX() {
		return a.a ? a_4.c() : super
				.getTranslationX();
	}

	@Override
	public float getTranslationY() {
		return a.a ? a_4.d() : super
				.getTranslationY();
	}

	@Override
	public void setAlpha(float alpha) {
		if (a.a) {
			a_4.a(alpha);
		} else {
			super.setAlpha(alpha);
		}
	}

	@Override
	public void setTranslationX(float translationX) {
		if (a.a) {
			a_4.b(translationX);
		} else {
			super.setTranslationX(translationX);
		}
	}

	@Override
	public void setTranslationY(float translationY) {
		if (a.a) {
			a_4.c(translationY);
		} else {
			super.setTranslationY(translationY);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// On GONE the proxy animation is detached. On VISIBLE it is reattached so the stored alpha
		// and translation apply again.
		if (a_4 != null) {
			if (visibility == View.GONE) {
				this.clearAnimation();
			} else if (visibility == View.VISIBLE) {
				setAnimation(a_4);
			}
		}
		super.setVisibility(visibility);
	}

}
