package com.a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the rotate gesture detector com.a.a.a.a.c (RotateGestureDetector of the
 * android-gesture-detectors library, not served by Maven Central), under the names its caller
 * spells. The caller only builds it with a listener and hands it no touch events, so it does
 * nothing. In the listener b, a() is a rotation step (true when handled).
 */
public class c {

    public static class b {
        public boolean a() {
            return false;
        }
    }

    public c(Context context, b listener) {
    }
}
