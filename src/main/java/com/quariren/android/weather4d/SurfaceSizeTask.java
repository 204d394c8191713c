package com.quariren.android.weather4d;

final class SurfaceSizeTask
        implements Runnable
{
    final W4DJNIView view;

    SurfaceSizeTask(W4DJNIView windyjniview)
    {
        view = windyjniview;
    }

    /**
     * The view's activity must be a MainActivity or the cast throws.
     */
    @Override
    public final void run()
    {
        ((MainActivity)view.activity).routeEditor.updateSelectedPosition(view.targetX, view.targetY);
    }
}
