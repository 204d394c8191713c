package com.quariren.android.weather4d;

final class SetTargetTask implements Runnable {
   final GribViewController controller;
   private final int idx;
   private final double rlon;
   private final boolean set;
   private final double x;

   /**
    * The arguments are stored in the same order jniSetTarget takes them, which differs from the
    * field order.
    */
   SetTargetTask(GribViewController controller, int idx, double x, double rlon, boolean set) {
      this.controller = controller;
      this.idx = idx;
      this.x = x;
      this.rlon = rlon;
      this.set = set;
   }

   @Override
   public final void run() {
      this.controller.jniSetTarget(this.idx, this.x, this.rlon, this.set, this.controller.nativeController);
      this.controller.requestRender();
   }
}
