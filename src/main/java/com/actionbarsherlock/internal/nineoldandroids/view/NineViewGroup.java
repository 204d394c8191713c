package com.actionbarsherlock.internal.nineoldandroids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Routes alpha and translation through the shared animation proxy below Honeycomb
 * (AnimatorProxy.NEEDS_PROXY true) and through the platform view on newer versions.
 */
public abstract class NineViewGroup extends ViewGroup {
	// only present on pre-Honeycomb devices
	private final AnimatorProxy mProxy;

	public NineViewGroup(Context context) {
		super(context);
		// The proxy exists only when AnimatorProxy.NEEDS_PROXY is true, so mProxy is null on newer
		// versions; every getter and setter checks AnimatorProxy.NEEDS_PROXY before touching it.
		mProxy = AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(this)
				: null;
	}

	public NineViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProxy = AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(this)
				: null;
	}
	public NineViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mProxy = AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(this)
				: null;
	}

	@Override
	public float getAlpha() {
		return AnimatorProxy.NEEDS_PROXY ? mProxy.getAlpha() : super
				.getAlpha();
	}

	@Override
	public float getTranslationX() {
		return AnimatorProxy.NEEDS_PROXY ? mProxy.getTranslationX() : super
				.getTranslationX();
	}

	@Override
	public float getTranslationY() {
		return AnimatorProxy.NEEDS_PROXY ? mProxy.getTranslationY() : super
				.getTranslationY();
	}

	@Override
	public void setAlpha(float alpha) {
		if (AnimatorProxy.NEEDS_PROXY) {
			mProxy.setAlpha(alpha);
		} else {
			super.setAlpha(alpha);
		}
	}

	@Override
	public void setTranslationX(float translationX) {
		if (AnimatorProxy.NEEDS_PROXY) {
			mProxy.setTranslationX(translationX);
		} else {
			super.setTranslationX(translationX);
		}
	}

	@Override
	public void setTranslationY(float translationY) {
		if (AnimatorProxy.NEEDS_PROXY) {
			mProxy.setTranslationY(translationY);
		} else {
			super.setTranslationY(translationY);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// On GONE the proxy animation is detached. On VISIBLE it is reattached so the stored alpha
		// and translation apply again.
		if (mProxy != null) {
			if (visibility == View.GONE) {
				this.clearAnimation();
			} else if (visibility == View.VISIBLE) {
				setAnimation(mProxy);
			}
		}
		super.setVisibility(visibility);
	}

}
