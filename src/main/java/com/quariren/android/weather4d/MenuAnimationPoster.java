/*
 * Hands a MenuAnimationUiTask to the activity's UI thread, so the maps menu item animation can be
 * requested from a background thread.
 */
package com.quariren.android.weather4d;

final class MenuAnimationPoster
        implements Runnable
{
    final W4DJNIView view;
    private final boolean visible;

    MenuAnimationPoster(W4DJNIView view, boolean flag)
    {
        this.view = view;
        visible = flag;
    }

    @Override
    public final void run()
    {
        view.activity.runOnUiThread(new MenuAnimationUiTask(this, visible));
    }
}
