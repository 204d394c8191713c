/*
 * Releases the view's native controller through its JNI method and then stores zero as the view's
 * controller handle.
 */
package com.quariren.android.weather4d;

final class ControllerDeleteTask
        implements Runnable
{
    final W4DJNIView view;

    ControllerDeleteTask(W4DJNIView view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        view.jniDeleteController(view.nativeController);
        view.nativeController = 0L;
    }
}
