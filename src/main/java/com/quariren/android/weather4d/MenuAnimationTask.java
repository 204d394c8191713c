/*
 * Animates the maps menu item with the stored flag on whatever thread runs it. The activity must
 * be a MainActivity, or the cast fails.
 */
package com.quariren.android.weather4d;

final class MenuAnimationTask
        implements Runnable
{
    final W4DJNIView view;
    private final boolean visible;

    MenuAnimationTask(W4DJNIView view, boolean flag)
    {
        this.view = view;
        visible = flag;
    }

    @Override
    public final void run()
    {
    	((MainActivity)view.activity).animateMapsMenuItem(visible);
    }
}
