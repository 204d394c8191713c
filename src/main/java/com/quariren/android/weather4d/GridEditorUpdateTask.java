/*
 * Reapplies the activity's latitude and longitude bounds and grid step through applyBounds,
 * reading the fields when the task runs, not when it is created.
 */
package com.quariren.android.weather4d;

final class GridEditorUpdateTask implements Runnable {
   final GridEditorActivity activity;

   GridEditorUpdateTask(GridEditorActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.applyBounds(this.activity.latMin, this.activity.latMax, this.activity.lonMin, this.activity.lonMax, this.activity.gridStep);
   }
}
