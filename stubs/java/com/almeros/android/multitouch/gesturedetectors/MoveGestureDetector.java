package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Stand-in for the move gesture detector MoveGestureDetector of the android-gesture-detectors
 * library (com.almeros.android.multitouch.gesturedetectors, not served by Maven Central).
 * onTouchEvent(MotionEvent) takes each touch event; during a callback getCurrentEvent() is the
 * event being handled and getFocusDelta() the move of the focus point (the mean of the fingers
 * down) since the previous event. A finger going down begins a move, which the listener
 * SimpleOnMoveGestureListener hears as onMoveBegin(detector) (false ends it); each move after that
 * it hears as onMove(detector), until the last finger goes up. A finger added or lifted moves the
 * focus point without counting as a move.
 */
public class MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {
        /** A move step; true when it was handled. */
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        /** A move begins; false ignores the rest of it. */
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }
    }

    private final SimpleOnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private MotionEvent current;
    private float focusX;
    private float focusY;
    private boolean inProgress;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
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
                inProgress = listener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_MOVE:
                focusDelta.set(x - focusX, y - focusY);
                focusX = x;
                focusY = y;
                if (inProgress) {
                    listener.onMove(this);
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
    public MotionEvent getCurrentEvent() {
        return current;
    }

    /** The move of the focus point since the previous event. */
    public PointF getFocusDelta() {
        return focusDelta;
    }
}
