/*
 * Turns rendering back on for the renderer's view and hides the activity's action bar. When the
 * HideStatusBar setting is positive, it also makes the window full screen.
 */
package com.quariren.android.weather4d;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

final class HideStatusBarTask
        implements Runnable
{
    final HideStatusBarScheduler scheduler;

    HideStatusBarTask(HideStatusBarScheduler scheduler)
    {
        this.scheduler = scheduler;
    }

    @Override
    public final void run()
    {
        scheduler.renderer.view.renderEnabled = true;
        scheduler.renderer.view.activity.getActionBar().hide();
        if (GlobalSettingsActivity.getInt("HideStatusBar") > 0)
        {
            // On KitKat and later, the change goes through the decor view's system UI visibility.
            // Older versions add FLAG_FULLSCREEN to the window attributes instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            {
                scheduler.renderer.view.activity.getWindow().getDecorView().setSystemUiVisibility(6150);
            } else
            {
                android.view.WindowManager.LayoutParams layoutparams = scheduler.renderer.view.activity.getWindow().getAttributes();
                // The OR keeps the existing window flags and adds only FLAG_FULLSCREEN.
                layoutparams.flags = layoutparams.flags | android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // The edited attributes take effect only once they are set back on the window.
                scheduler.renderer.view.activity.getWindow().setAttributes(layoutparams);
            }
        }
    }
}
