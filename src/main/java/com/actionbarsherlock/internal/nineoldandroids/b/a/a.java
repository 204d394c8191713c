package com.actionbarsherlock.internal.nineoldandroids.b.a;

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
public final class a extends Animation {
	/**
	 * True below Honeycomb. Callers use it to choose between this proxy and the platform view
	 * properties.
	 */
	public static final boolean a = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	/**
	 * One proxy per view. The proxy holds its view only weakly, so the weak keys let an entry drop
	 * once the view is collected.
	 */
	private static final WeakHashMap<View, a> b = new WeakHashMap<View, a>();
  
	private final WeakReference<View> c;
  
	// alpha
	private float d = 1;
	// translation x / y
	private float g;
	private float h;
	// scale x / y
	private float e = 1;
	private float f = 1;
  
	// bounds before and after a change
	private final RectF i = new RectF();
	private final RectF j = new RectF();
	private final Matrix k = new Matrix();
  
	private a(View view) {
		// Zero duration with fill-after makes the transformation hold permanently instead of
		// playing out.
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
    
		c = new WeakReference<View>(view);
	}
  
	/**
	 * Returns the view's existing proxy, creating and attaching one on first use.
	 */
	public static a a(View view) {
		a proxy = b.get(view);
		if (proxy == null) {
			proxy = new a(view);
			b.put(view, proxy);
		}
		return proxy;
	}
  
	/**
	 * Scales about the view centre, then translates. Example: width 100 and scaleX 1.2 give
	 * centerX 10, so the scaled view shifts left 10 and stays centred.
	 */
	private void a(Matrix matrix, View view) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		final float scaleX = this.e;
		final float scaleY = this.f;
		if (scaleX != 1 || scaleY != 1) {
			final float centerX = (scaleX * width - width) / 2.0f;
			final float centerY = (scaleY * height - height) / 2.0f;
			matrix.postScale(scaleX, scaleY);
			matrix.postTranslate(-centerX, -centerY);
		}
		matrix.postTranslate(g, h);
	}
  
	/**
	 * Bounds in parent coordinates after the transform. If mapping leaves edges inverted, they are
	 * swapped back to keep left <= right and top <= bottom.
	 */
	private void a(RectF bounds, View view) {
		bounds.set(0, 0, view.getWidth(), view.getHeight());
    
		final Matrix matrix = this.k;
		matrix.reset();
		a(matrix, view);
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
	private void e() {
		View view = c.get();
		if (view != null) {
			a(i, view);
		}
	}
  
	// invalidates the union of the old and new bounds in the parent
	private void f() {
		View view = c.get();
		if (view != null) {
			View parent = (View) view.getParent();
			if (parent != null) {
				// Reattaching restores the transform after setVisibility(GONE) has cleared the
				// animation.
				view.setAnimation(this);
				final RectF bounds = j;
				a(bounds, view);
				// The union covers where the view was and where it is now, so both areas are
				// redrawn. Edges are rounded outward.
				bounds.union(i);
				parent.invalidate(
						(int) FloatMath.floor(bounds.left),
						(int) FloatMath.floor(bounds.top),
						(int) FloatMath.ceil(bounds.right),
						(int) FloatMath.ceil(bounds.bottom));
			}
		}
	}
  
	public final float a() {
		return d;
	}
  
	/**
	 * Alpha does not move the bounds, so redrawing the view itself is enough.
	 */
	public final void a(float value) {
		if (d != value) {
			d = value;
			View view = c.get();
			if (view != null) {
				view.invalidate();
			}
		}
	}
  
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		View view = c.get();
		if (view != null) {
			transformation.setAlpha(d);
			a(transformation.getMatrix(), view);
		}
	}
  
	// collapses the vertical scale to zero
	public final void b() {
		if (f != 0) {
			// e() must run before the field changes so that i holds the old bounds for the union
			// in f().
			e();
			f = 0;
			f();
		}
	}
  
  public final void b(float value) {
    if (g != value) {
      e();
      g = value;
      f();
    }
  }
  public final float c() {
	return g;
  }
  
  public final void c(float value) {
    if (h != value) {
      e();
      h = value;
      f();
    }
  }
  public final float d() {
	return h;
  }
  
  /**
   * Left empty so the base reset never clears the stored transform.
   */
  @Override
  public final void reset() {
	  // intentionally does nothing
  }
}
