package com.quariren.android.weather4d;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** The Class ExpandAnimation. */
final class ExpandAnimation extends Animation
{
  
  /** The meteogram. */
  final Meteogram meteogram;
  
  /** The height. */
  private final int height;

  /**
   * Instantiates a new expand animation.
   *
   * @param theMeteogram the the meteogram
   * @param theHeight the the height
   */
  ExpandAnimation(Meteogram theMeteogram, int theHeight)
  {
    meteogram = theMeteogram;
    height = theHeight;
  }

  /* (non-Javadoc)
   * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
   */
  protected final void applyTransformation(float interpolatedTime, Transformation t)
  {
    if (interpolatedTime == 1)
    {
      meteogram.onAnimationFinished();
    }
    interpolatedTime = (float) Meteogram.easeInOutCubic(interpolatedTime);
    meteogram.getLayoutParams().height = (int) (height * interpolatedTime);
    meteogram.requestLayout();
  }

  /* (non-Javadoc)
   * @see android.view.animation.Animation#willChangeBounds()
   */
  public final boolean willChangeBounds()
  {
    return true;
  }
}
