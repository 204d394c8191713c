/*
 * Undoes the full-screen state set by HideStatusBarTask. It turns rendering off for the view,
 * shows the action bar, and restores the status bar depending on the HideStatusBar setting and the
 * Android version.
 */
package com.quariren.android.weather4d;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

final class ShowStatusBarTask
        implements Runnable
{
    final ShowStatusBarScheduler scheduler;

    ShowStatusBarTask(ShowStatusBarScheduler scheduler)
    {
        this.scheduler = scheduler;
    }

    @Override
    public final void run()
    {
        scheduler.renderer.view.renderEnabled = false;
        scheduler.renderer.view.activity.getActionBar().show();
        // On KitKat and later, any positive setting is undone by setting the decor view's system
        // UI visibility to zero, which clears every flag set there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            if (GlobalSettingsActivity.getInt("HideStatusBar") > 0)
            {
                scheduler.renderer.view.activity.getWindow().getDecorView().getSystemUiVisibility();
                scheduler.renderer.view.activity.getWindow().getDecorView().setSystemUiVisibility(0);
            }
        } else
        if (GlobalSettingsActivity.getInt("HideStatusBar") == 2)
        {
            // Before KitKat, FLAG_FULLSCREEN is cleared only when the setting is exactly 2. With a
            // setting of 1, the window stays full screen.
            android.view.WindowManager.LayoutParams layoutparams = scheduler.renderer.view.activity.getWindow().getAttributes();
            // Only the FLAG_FULLSCREEN bit that HideStatusBarTask set is cleared.
            layoutparams.flags = layoutparams.flags & ~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
            scheduler.renderer.view.activity.getWindow().setAttributes(layoutparams);
        }
    }
}
