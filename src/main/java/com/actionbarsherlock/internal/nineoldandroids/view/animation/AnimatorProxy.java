/*
 * Gives a View alpha, translation and a vertical collapse before Honeycomb by attaching itself as
 * a zero-length Animation whose applyTransformation applies the stored values on each draw. wrap
 * keeps one proxy per view in a static weak map, and the proxy holds its view only weakly, so
 * every step first checks that the view still exists. Setters that move the view's bounds call
 * prepareForUpdate before changing the field and invalidateAfterUpdate after it, so the parent
 * redraws the union of the old and new rectangles. setAlpha skips that pairing because alpha does
 * not change the bounds.
 */
package com.actionbarsherlock.internal.nineoldandroids.view.animation;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.FloatMath;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Emulates alpha, translation and scale on pre-Honeycomb devices through a
 * zero-length animation attached to the view.
 */
public final class AnimatorProxy extends Animation {
	/**
	 * True below API 11; nothing in this class reads it, so wrap works on any version.
	 */
	public static final boolean NEEDS_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	/**
	 * One proxy per view; WeakHashMap keys are weak, so an entry can disappear once its view is
	 * collected.
	 */
	private static final WeakHashMap<View, AnimatorProxy> PROXIES = new WeakHashMap<View, AnimatorProxy>();
  
	private final WeakReference<View> mView;
  
	// alpha
	private float mAlpha = 1;
	// translation x / y
	private float mTranslationX;
	private float mTranslationY;
	// scale x / y
	private float mScaleX = 1;
	private float mScaleY = 1;
  
	// bounds before and after a change
	private final RectF mBefore = new RectF();
	private final RectF mAfter = new RectF();
	private final Matrix mTempMatrix = new Matrix();
  
	/**
	 * Zero duration with fill-after keeps the final transformation in force after the animation
	 * ends, so the stored values stay applied.
	 */
	private AnimatorProxy(View view) {
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
    
		mView = new WeakReference<View>(view);
	}
  
	/**
	 * Returns the existing proxy when there is one, so repeated calls for a view share state; only
	 * the first call creates a proxy and attaches it.
	 */
	public static AnimatorProxy wrap(View view) {
		AnimatorProxy proxy = PROXIES.get(view);
		if (proxy == null) {
			proxy = new AnimatorProxy(view);
			PROXIES.put(view, proxy);
		}
		return proxy;
	}
  
	/**
	 * Scales about the view's centre, then translates. Example: width 100 and scaleX 0.5 give
	 * centerX (50-100)/2 = -25, and the shift of +25 puts the 50-pixel content at 25..75. With
	 * scaleY 0 the content collapses onto the middle row.
	 */
	private void transformMatrix(Matrix matrix, View view) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		final float scaleX = this.mScaleX;
		final float scaleY = this.mScaleY;
		if (scaleX != 1 || scaleY != 1) {
			final float centerX = (scaleX * width - width) / 2.0f;
			final float centerY = (scaleY * height - height) / 2.0f;
			matrix.postScale(scaleX, scaleY);
			matrix.postTranslate(-centerX, -centerY);
		}
		matrix.postTranslate(mTranslationX, mTranslationY);
	}
  
	/**
	 * Yields the transformed view rectangle in parent coordinates: local bounds are mapped through
	 * the same matrix used for drawing, then offset by the view's left and top. The swaps keep
	 * left <= right and top <= bottom.
	 */
	private void computeRect(RectF bounds, View view) {
		bounds.set(0, 0, view.getWidth(), view.getHeight());
    
		final Matrix matrix = this.mTempMatrix;
		matrix.reset();
		transformMatrix(matrix, view);
		matrix.mapRect(bounds);
		bounds.offset(view.getLeft(), view.getTop());
    
		if (bounds.right < bounds.left) {
			final float f = bounds.right;
			bounds.right = bounds.left;
			bounds.left = f;
		}
		if (bounds.bottom < bounds.top) {
			final float f = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = f;
		}
	}
  
	// remembers the bounds before a change
	private void prepareForUpdate() {
		View view = mView.get();
		if (view != null) {
			computeRect(mBefore, view);
		}
	}
  
	// invalidates the union of the old and new bounds in the parent
	private void invalidateAfterUpdate() {
		View view = mView.get();
		if (view != null) {
			View parent = (View) view.getParent();
			if (parent != null) {
				view.setAnimation(this);
				final RectF bounds = mAfter;
				computeRect(bounds, view);
				bounds.union(mBefore);
				// Floor and ceil round outward, so partly covered pixels at the edges are redrawn
				// too.
				parent.invalidate(
						(int) FloatMath.floor(bounds.left),
						(int) FloatMath.floor(bounds.top),
						(int) FloatMath.ceil(bounds.right),
						(int) FloatMath.ceil(bounds.bottom));
			}
		}
	}
  
	public final float getAlpha() {
		return mAlpha;
	}
  
	/**
	 * Alpha does not move the view, so invalidating the view itself is enough.
	 */
	public final void setAlpha(float value) {
		if (mAlpha != value) {
			mAlpha = value;
			View view = mView.get();
			if (view != null) {
				view.invalidate();
			}
		}
	}
  
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		View view = mView.get();
		if (view != null) {
			transformation.setAlpha(mAlpha);
			transformMatrix(transformation.getMatrix(), view);
		}
	}
  
	// collapses the vertical scale to zero
	public final void collapseScaleY() {
		if (mScaleY != 0) {
			// prepareForUpdate() must run before the field changes so that mBefore holds the old
			// bounds for the union in invalidateAfterUpdate().
			prepareForUpdate();
			mScaleY = 0;
			invalidateAfterUpdate();
		}
	}
  
  public final void setTranslationX(float value) {
    if (mTranslationX != value) {
      prepareForUpdate();
      mTranslationX = value;
      invalidateAfterUpdate();
    }
  }
  public final float getTranslationX() {
	return mTranslationX;
  }
  
  public final void setTranslationY(float value) {
    if (mTranslationY != value) {
      prepareForUpdate();
      mTranslationY = value;
      invalidateAfterUpdate();
    }
  }
  public final float getTranslationY() {
	return mTranslationY;
  }
  
  @Override
  public final void reset() {
	  // intentionally does nothing
  }
}
