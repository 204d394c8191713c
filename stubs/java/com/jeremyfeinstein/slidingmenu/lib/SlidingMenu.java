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
 * The listener interfaces keep the names the app's listeners implement: d is told when the menu
 * has opened (setOnOpenedListener) or closed (setOnClosedListener), b when it starts to close
 * (setOnCloseListener).
 */
public class SlidingMenu extends FrameLayout {

    /** Told when the menu starts to close. */
    public interface b {
        void a();
    }

    /** Told when the menu has opened, or has closed. */
    public interface d {
        void a();
    }

    private d openedListener;
    private d closedListener;
    private b closeListener;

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

    public void setOnOpenedListener(d listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(d listener) {
        closedListener = listener;
    }

    public void setOnCloseListener(b listener) {
        closeListener = listener;
    }

    /** Shows the menu when it is hidden, else hides it. */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else if (getMenu() != null) {
            getMenu().setVisibility(View.VISIBLE);
            if (openedListener != null) {
                openedListener.a();
            }
        }
    }

    /** Hides the menu if it is showing. */
    public void showContent() {
        if (!isMenuShowing()) {
            return;
        }
        if (closeListener != null) {
            closeListener.a();
        }
        getMenu().setVisibility(View.GONE);
        if (closedListener != null) {
            closedListener.a();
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
