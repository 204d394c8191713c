/*
 * Selects waypoint idx in the route editor; the controller's activity must be a MainActivity, or
 * the cast throws ClassCastException.
 */
package com.quariren.android.weather4d;

final class WaypointSelectTask implements Runnable {
   final GribViewController controller;
   private final int idx;

   WaypointSelectTask(GribViewController controller, int idx) {
      this.controller = controller;
      this.idx = idx;
   }

   @Override
   public final void run() {
      ((MainActivity)this.controller.activity).routeEditor.selectWP(this.idx);
   }
}
