package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;

/**
 * Stand-in for the rotate gesture detector RotateGestureDetector of the android-gesture-detectors
 * library (com.almeros.android.multitouch.gesturedetectors, not served by Maven Central). The
 * caller only builds it with a listener and hands it no touch events, so it does nothing. In the
 * listener SimpleOnRotateGestureListener, onRotate() is a rotation step (true when handled).
 */
public class RotateGestureDetector {

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate() {
            return false;
        }
    }

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
    }
}
