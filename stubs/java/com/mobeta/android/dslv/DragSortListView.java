package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for DragSortListView (com.mobeta.android.dslv; Maven Central has it only as an AAR
 * whose XML constructor needs the library's own R, so it cannot be inflated here). A ListView
 * whose rows can be dragged to another place or swiped away, driven by a DragSortController set as
 * its touch listener and float view manager. A finished drag goes to the drop listener as
 * drop(from, to) and a removal to the remove listener as remove(which), in adapter positions; the
 * listeners change the adapter.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** What shows a dragged row; here the row itself follows the finger. */
    public interface FloatViewManager {
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = true;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** Drags need a float view manager and are on unless setDragEnabled(false). */
    boolean canDrag() {
        return dragEnabled && floatViewManager != null;
    }

    /** A row dragged from one list position to another. */
    void drop(int from, int to) {
        if (dropListener != null) {
            dropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
        }
    }

    /** A row swiped away. */
    void remove(int which) {
        if (removeListener != null) {
            removeListener.remove(which - getHeaderViewsCount());
        }
    }
}
