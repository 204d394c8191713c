/*
 * Updates or closes MainActivity's progress dialog from a count of remaining work. Nothing happens
 * when no dialog is open.
 */
package com.quariren.android.weather4d;

final class ProgressUpdateTask
        implements Runnable
{

    final W4DJNIView view;
    private final int progress;
    private final int maxProgress;

    ProgressUpdateTask(W4DJNIView view, int progress, int maxProgress)
    {
        this.view = view;
        this.progress = progress;
        this.maxProgress = maxProgress;
    }

    @Override
    public final void run()
    {
        MainActivity activity = (MainActivity)view.activity;
        if (activity.progressDialog != null)
        {
            if (progress == 0)
            {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
                activity.downloadDone = false;
            } else
            {
                // The progress value counts what remains. For example, progress 30 of 120 gives 1
                // - 0.25 = 0.75, which is shown as 75.
                float ratio = 1.0F - (float)progress / (float)maxProgress;
                // Clamping keeps the shown value within 0 to 100. Progress above maxProgress gives
                // a negative ratio, which shows as 0.
                if (ratio > 1.0F)
                    ratio = 1.0F;
                if (ratio < 0.0F)
                    ratio = 0.0F;
                activity.progressDialog.setProgress((int)(ratio * 100.0));
            }
        }
    }

}
