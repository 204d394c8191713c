package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Stand-in for DragSortController (com.mobeta.android.dslv, see DragSortListView):
 * setDragHandleId sets the id of the drag handle in each row, setSortEnabled allows moving rows,
 * setRemoveEnabled allows removing them, setDragInitModeOnDown lets a drag start as soon as the
 * finger moves on the handle (otherwise it must first rest there for the long-press time) and
 * setRemoveModeFling selects removal by a sideways swipe, the only removal this stand-in has. As
 * the list's touch listener it lets the row under the finger follow it (with
 * setDragInitModeOnDown, the list's parents leave it the touches that begin on a handle); on
 * release a vertical drag reports drop(from, to) with the row under the finger, and a sideways
 * swipe wider than a third of the list reports remove(which).
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    private final DragSortListView list;
    private final int touchSlop;
    private int handleId;
    private boolean sortEnabled;
    private boolean removeEnabled;
    private boolean dragOnDown;

    private int from = AdapterView.INVALID_POSITION;
    private View row;
    private float downX;
    private float downY;
    private long downTime;
    private boolean dragging;
    private boolean swiping;

    public DragSortController(DragSortListView list) {
        this.list = list;
        touchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    /** The id of the drag handle in each row; 0 makes the whole row the handle. */
    public void setDragHandleId(int id) {
        handleId = id;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setDragInitModeOnDown() {
        dragOnDown = true;
    }

    public void setRemoveModeFling() {
        // removal by a sideways swipe is the only mode, so there is nothing to switch
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                int position = list.pointToPosition((int) event.getX(), (int) event.getY());
                if (!list.canDrag() || position == AdapterView.INVALID_POSITION) {
                    return false;
                }
                View touched = list.getChildAt(position - list.getFirstVisiblePosition());
                if (handleId != 0 && !isOn(touched.findViewById(handleId), event)) {
                    return false;
                }
                from = position;
                row = touched;
                // the handle is for dragging: the list's parents (a scroll view) leave the touch to it
                list.getParent().requestDisallowInterceptTouchEvent(dragOnDown);
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                // the list still gets the press, so a tap remains a click
                return false;
            case MotionEvent.ACTION_MOVE:
                if (from == AdapterView.INVALID_POSITION) {
                    return false;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && !swiping) {
                    if (Math.hypot(dx, dy) <= touchSlop) {
                        return false;
                    }
                    boolean held = dragOnDown || event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();
                    if (held && sortEnabled && Math.abs(dy) >= Math.abs(dx)) {
                        dragging = true;
                    } else if (held && removeEnabled && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                    } else {
                        reset();
                        return false;
                    }
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    list.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    row.setTranslationY(dy);
                } else {
                    row.setTranslationX(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean handled = dragging || swiping;
                if (dragging) {
                    // the dragged row goes back first, so that the row under the finger is found
                    row.setTranslationY(0);
                    list.drop(from, positionAt((int) event.getY()));
                } else if (swiping && Math.abs(event.getX() - downX) > list.getWidth() / 3f) {
                    list.remove(from);
                }
                reset();
                return handled;
            default:
                handled = dragging || swiping;
                reset();
                return handled;
        }
    }

    /** The list position at a height: the row there, or the first or last shown row above or below them. */
    private int positionAt(int y) {
        int position = list.pointToPosition((int) downX, y);
        if (position != AdapterView.INVALID_POSITION) {
            return position;
        }
        if (list.getChildCount() == 0 || y < list.getChildAt(0).getTop()) {
            return list.getFirstVisiblePosition();
        }
        return list.getLastVisiblePosition();
    }

    private boolean isOn(View handle, MotionEvent event) {
        if (handle == null) {
            return false;
        }
        int[] handleAt = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(handleAt);
        list.getLocationInWindow(listAt);
        float x = event.getX() + listAt[0] - handleAt[0];
        float y = event.getY() + listAt[1] - handleAt[1];
        return x >= 0 && y >= 0 && x < handle.getWidth() && y < handle.getHeight();
    }

    private void reset() {
        if (row != null) {
            row.setTranslationX(0);
            row.setTranslationY(0);
        }
        row = null;
        from = AdapterView.INVALID_POSITION;
        dragging = false;
        swiping = false;
    }
}
