/*
 * Passes one key/value setting to the native controller through its native handle, then requests a
 * redraw so the change appears on screen.
 */
package com.quariren.android.weather4d;

final class PutSettingTask implements Runnable {
   final GribViewController controller;
   private final String key;
   private final String value;

   PutSettingTask(GribViewController controller, String key, String value) {
      this.controller = controller;
      this.key = key;
      this.value = value;
   }

   @Override
   public final void run() {
      this.controller.jniPutSetting(this.key, this.value, this.controller.nativeController);
      this.controller.requestRender();
   }
}
