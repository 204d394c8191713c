/*
 * Selects a GRIB record of a model in the native controller through its native handle, then asks
 * for a redraw so the view shows the new selection.
 */
package com.quariren.android.weather4d;

final class GribSelectTask implements Runnable {
   final GribViewController controller;
   private final int model;
   private final int record;

   GribSelectTask(GribViewController controller, int model, int record) {
      this.controller = controller;
      this.model = model;
      this.record = record;
   }

   @Override
   public final void run() {
      this.controller.jniSelectGrib(this.model, this.record, this.controller.nativeController);
      this.controller.requestRender();
   }
}
