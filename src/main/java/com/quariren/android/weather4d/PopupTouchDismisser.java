/*
 * Touch interceptor installed by BasePopup. An ACTION_OUTSIDE event dismisses the popup's window
 * and is consumed. Any other event returns false, so normal handling goes on.
 */
package com.quariren.android.weather4d;

import android.view.MotionEvent;
import android.view.View;

/**
 * Detects a touch outside a popup
 */
final class PopupTouchDismisser implements View.OnTouchListener {
	final BasePopup popup;
	PopupTouchDismisser(BasePopup popup) {
		this.popup = popup;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {                             
			popup.popupWindow.dismiss();             
			return true;
		}                          
		return false;
	}
}
