/*
 * Sets target idx in the native controller to the given latitude and longitude, with showMarker
 * deciding whether a marker is drawn, then requests a redraw.
 */
package com.quariren.android.weather4d;

final class SetTargetTask implements Runnable {
   final GribViewController controller;
   private final int idx;
   private final double longitude;
   private final boolean showMarker;
   private final double latitude;

   /**
    * The constructor takes latitude before longitude, and the native call receives them in that
    * same order.
    */
   SetTargetTask(GribViewController controller, int idx, double latitude, double longitude, boolean showMarker) {
      this.controller = controller;
      this.idx = idx;
      this.latitude = latitude;
      this.longitude = longitude;
      this.showMarker = showMarker;
   }

   @Override
   public final void run() {
      this.controller.jniSetTarget(this.idx, this.latitude, this.longitude, this.showMarker, this.controller.nativeController);
      this.controller.requestRender();
   }
}
