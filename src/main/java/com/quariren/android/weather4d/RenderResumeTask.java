/*
 * Clears the view's pending-pause flag and asks the view to render another frame.
 */
package com.quariren.android.weather4d;

final class RenderResumeTask
        implements Runnable
{
    final W4DJNIView view;

    RenderResumeTask(W4DJNIView view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        view.pausePending = false;
        view.requestRender();
    }
}
