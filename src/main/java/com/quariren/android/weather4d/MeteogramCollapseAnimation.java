package com.quariren.android.weather4d;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** The Class MeteogramCollapseAnimation. */
final class MeteogramCollapseAnimation extends Animation
{
  
  /** The meteogram. */
  final Meteogram meteogram;
  
  /** The height. */
  private final int height;

  /**
   * Instantiates a new meteogram collapse animation.
   *
   * @param theMeteogram the the meteogram
   * @param theHeight the the height
   */
  MeteogramCollapseAnimation(Meteogram theMeteogram, int theHeight)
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
      meteogram.setVisibility(View.GONE);
      meteogram.onAnimationFinished();
    }
    else
    {
      interpolatedTime = (float) Meteogram.easeInOutCubic(interpolatedTime);
      meteogram.getLayoutParams().height = height - (int) (height * interpolatedTime);
      meteogram.requestLayout();
    }
  }

  /* (non-Javadoc)
   * @see android.view.animation.Animation#willChangeBounds()
   */
  public final boolean willChangeBounds()
  {
    return true;
  }
}
