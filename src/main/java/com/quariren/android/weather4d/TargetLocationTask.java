/*
 * Passes the view's target latitude and longitude to MainActivity's route editor as its selected
 * position.
 */
package com.quariren.android.weather4d;

final class TargetLocationTask
        implements Runnable
{
    final W4DJNIView view;

    TargetLocationTask(W4DJNIView view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        ((MainActivity)view.activity).routeEditor.updateSelectedPosition(view.targetLatitude, view.targetLongitude);
    }
}
