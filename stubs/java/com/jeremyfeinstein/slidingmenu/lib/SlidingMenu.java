package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, not on Maven Central). A plain
 * stand-in with no slide animation: a layout whose first child is the content and whose second
 * child is the menu, laid over the content at the left with its own layout size. The menu starts
 * hidden; toggle shows it, and toggle, showContent or a tap on the content beside it hides it.
 * Its listeners: OnOpenedListener is told when the menu has opened (setOnOpenedListener),
 * OnClosedListener when it has closed (setOnClosedListener), OnCloseListener when it starts to
 * close (setOnCloseListener).
 */
public class SlidingMenu extends FrameLayout {

    /** Told when the menu starts to close. */
    public interface OnCloseListener {
        void onClose();
    }

    /** Told when the menu has opened. */
    public interface OnOpenedListener {
        void onOpened();
    }

    /** Told when the menu has closed. */
    public interface OnClosedListener {
        void onClosed();
    }

    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getMenu() != null) {
            getMenu().setVisibility(View.GONE);
        }
    }

    private View getMenu() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean isMenuShowing() {
        return getMenu() != null && getMenu().getVisibility() == View.VISIBLE;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /** Shows the menu when it is hidden, else hides it. */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else if (getMenu() != null) {
            getMenu().setVisibility(View.VISIBLE);
            if (openedListener != null) {
                openedListener.onOpened();
            }
        }
    }

    /** Hides the menu if it is showing. */
    public void showContent() {
        if (!isMenuShowing()) {
            return;
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
        getMenu().setVisibility(View.GONE);
        if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    /** A touch on the content beside the open menu closes the menu and goes no further. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isMenuShowing()
                && event.getX() >= getMenu().getRight()) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
