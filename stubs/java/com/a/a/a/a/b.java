package com.a.a.a.a;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Stand-in for the move gesture detector com.a.a.a.a.b (MoveGestureDetector of the
 * android-gesture-detectors library, not served by Maven Central), under the names its caller
 * spells. a(MotionEvent) takes each touch event; during a callback b() is the event being handled
 * and c() the move of the focus point (the mean of the fingers down) since the previous event. A
 * finger going down begins a move, which the listener b_2 hears as b(detector) (false ends it);
 * each move after that it hears as a(detector), until the last finger goes up. A finger added or
 * lifted moves the focus point without counting as a move.
 */
public class b {

    public static class b_2 {
        /** A move step; true when it was handled. */
        public boolean a(b detector) {
            return false;
        }

        /** A move begins; false ignores the rest of it. */
        public boolean b(b detector) {
            return true;
        }
    }

    private final b_2 listener;
    private final PointF focusDelta = new PointF();
    private MotionEvent current;
    private float focusX;
    private float focusY;
    private boolean inProgress;

    public b(Context context, b_2 listener) {
        this.listener = listener;
    }

    public boolean a(MotionEvent event) {
        int action = event.getActionMasked();
        // a finger going up no longer counts in the focus point
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float x = count > 0 ? sumX / count : focusX;
        float y = count > 0 ? sumY / count : focusY;
        current = event;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                focusX = x;
                focusY = y;
                focusDelta.set(0, 0);
                inProgress = listener.b(this);
                break;
            case MotionEvent.ACTION_MOVE:
                focusDelta.set(x - focusX, y - focusY);
                focusX = x;
                focusY = y;
                if (inProgress) {
                    listener.a(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
            default:
                focusX = x;
                focusY = y;
                break;
        }
        return true;
    }

    /** The event being handled. */
    public MotionEvent b() {
        return current;
    }

    /** The move of the focus point since the previous event. */
    public PointF c() {
        return focusDelta;
    }
}
