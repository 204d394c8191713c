/*
 * Posts a HideStatusBarTask to run 100 ms later, on a Handler bound to the looper of the thread
 * that runs this task.
 */
package com.quariren.android.weather4d;

import android.os.Handler;

final class HideStatusBarScheduler
        implements Runnable
{
    final W4DJNIView.Renderer renderer;

    HideStatusBarScheduler(W4DJNIView.Renderer renderer)
    {
        this.renderer = renderer;
    }

    @Override
    public final void run()
    {
        (new Handler()).postDelayed(new HideStatusBarTask(this), 100L);
    }
}
