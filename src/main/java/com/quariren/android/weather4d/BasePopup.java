package com.quariren.android.weather4d;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base, empty popup<br>
 * Allows display of arbitrary content. Item layout may vary.
 */
public class BasePopup  {     
     
    /**
     * Created in the constructor, so it is non-null for the life of the object.
     */
    protected PopupWindow popupWindow = null;
    
    protected View contentView = null;
    protected Drawable background = null;
    protected WindowManager windowManager;
    protected Context context;
    
    /**
     * Constructor for default popup window for the background
     */
    public BasePopup(Context context) {    
        
        this.context = context;        
        popupWindow = new PopupWindow(context);
        // Touches outside the popup dismiss it through PopupTouchDismisser.
        popupWindow.setTouchInterceptor(new PopupTouchDismisser(this));        
        // Closing the window, however it closes, runs the onDismiss hook.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                BasePopup.this.onDismiss();
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    
    /**
     * Connect a view as quick action content
     * @param root Root view
     */
    public final void setContentView(View root) {
        contentView = root;
        popupWindow.setContentView(contentView);
    }
    
    /**
     * Prepares the popup window for display with the connected content view.
     */    
    protected final void show() {
        
        // show() only prepares the window and does not display it. Calling it before
        // setContentView throws.
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
		if (background == null) {
			// An empty BitmapDrawable is used when no background was given, so the window always
			// has a background.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}
        
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);        
        popupWindow.setTouchable(true);
        // Focusable plus outside-touchable lets the window take key input and receive
        // ACTION_OUTSIDE events.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        
        popupWindow.setContentView(contentView);        
    }
    
    /**
     * Dismiss the popup window
     */
    public void dismiss() {
		popupWindow.dismiss();
	}
	
	/**
	 * Hook for subclasses, empty by default
	 */
	void onPreShow() {
		
	}
    
    /**
     * Hook for subclasses, empty by default
     */
    protected void onDismiss() {
    	
    }
}
