/*
 * Posts a ShowStatusBarTask to run 100 ms later, on a Handler bound to the looper of the thread
 * that runs this task.
 */
package com.quariren.android.weather4d;

import android.os.Handler;

final class ShowStatusBarScheduler
        implements Runnable
{
    final W4DJNIView.Renderer renderer;

    ShowStatusBarScheduler(W4DJNIView.Renderer renderer)
    {
        this.renderer = renderer;
    }

    @Override
    public final void run()
    {
        (new Handler()).postDelayed(new ShowStatusBarTask(this), 100L);
    }
}
