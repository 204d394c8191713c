/*
 * Runs on the UI thread for MenuAnimationPoster. It reaches the activity through the poster's view
 * and animates the maps menu item with the given flag.
 */
package com.quariren.android.weather4d;

final class MenuAnimationUiTask
        implements Runnable
{

    final MenuAnimationPoster owner;
    private final boolean visible;

    MenuAnimationUiTask(MenuAnimationPoster owner, boolean flag)
    {
        this.owner = owner;
        visible = flag;
    }

    @Override
    public final void run()
    {
        ((MainActivity)owner.view.activity).animateMapsMenuItem(visible);
    }
}
