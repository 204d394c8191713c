/*
 * Asks the native controller to refresh its instrument values, passing true; unlike the other
 * controller tasks, it requests no redraw.
 */
package com.quariren.android.weather4d;

final class UpdateInstrumentsTask implements Runnable {
   final GribViewController controller;

   UpdateInstrumentsTask(GribViewController controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.jniUpdateInstrumentValues(true, this.controller.nativeController);
   }
}
