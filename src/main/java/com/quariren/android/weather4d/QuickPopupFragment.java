package com.quariren.android.weather4d;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * Creates a QuickPopup as a independent window.<br>
 */
public class QuickPopupFragment extends DialogFragment {

	/** Custom view for popup */
	protected View popupView;

	/**
	 * Must be set through setAnchorView before the activity is created, because onActivityCreated
	 * reads it without a check.
	 */
	protected View anchorView;
	protected ImageView arrowUp, arrowDown;
	/**
	 * Layout inflated into the tracks container. It comes from the "ResId" argument and stays 0
	 * when there are no arguments.
	 */
	int resId;
	protected ViewGroup tracksContainer;
	protected ScrollView scroller;
	/**
	 * Set in onCreateView and read in onActivityCreated for the screen size.
	 */
	protected WindowManager windowManager;

	/**
	 * Sets the anchor view the quick action will be positioned to
	 * 
	 * @param anchor
	 *            the view the quick action will be positioned to
	 */
	public final void setAnchorView(View anchor) {
		anchorView = anchor;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// the DialogFragment is centered in its Window. 
		// Here we overwrite its size parameters to set it up as we want it. 
		// In particular, make it as large as selector view will be. 
		
		float dp = 250;
		// 250 dp converted to pixels, for example 500 px at density 2.0.
		float selectorWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		// The width is fixed here so that rootWidth below matches the real popup width.
		getDialog().getWindow().setLayout((int) selectorWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// position it:
		// get anchor's screen location:
		int[] loc = new int[2];
		anchorView.getLocationOnScreen(loc);
        // Anchor bounds in screen pixels. For example, loc (900, 300) with a 100x80 anchor gives
        // left 900, right 1000, top 300, bottom 380.
        Rect anchorRect = new Rect(loc[0], loc[1], loc[0] + anchorView.getWidth(), loc[1] + anchorView.getHeight());
        
        // measure selector size (that's why we needed the overwrite above):
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rootHeight = popupView.getMeasuredHeight();
        int rootWidth = (int) selectorWidth;

        // this is for determining whether to render above or below the anchor, and whether the popup will fit on the screen 
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();        

        // where should this popup should appear?
        int xPos = rootWidth + anchorRect.left > screenWidth? Math.max(anchorRect.left - (rootWidth - anchorView.getWidth()), 0) : anchorView.getWidth() > rootWidth? anchorRect.centerX() - rootWidth/2 : anchorRect.left;
        // For xPos: if the popup would pass the right edge, its right edge aligns with the
        // anchor's, but x never goes below 0. A wider anchor centres the popup; otherwise the left
        // edges align. Example: left 900, width 100, popup 500, screen 1080 gives xPos 500 and
        // arrowPos 950 - 500 = 450.
        int arrowPos = anchorRect.centerX() - xPos;

        // the popup is always shown below the anchor
        int yPos = anchorRect.top;
        // onTop is never set to true, so the up arrow is always the one shown.
        boolean onTop = false;
        int bottomSpace = screenHeight - anchorRect.bottom;
        
        // Replaces the top value set above, so the popup starts at the anchor's bottom edge.
        yPos = anchorRect.bottom;        

        // Content taller than the space below the anchor caps the scroller to that space. For
        // example, screen 1920 with anchor bottom 1500 allows 420 px.
        if(rootHeight > bottomSpace) {
        	scroller.getLayoutParams().height = bottomSpace;
        }
        
        ImageView showArrow = ( onTop ? arrowDown : arrowUp);
        ImageView hideArrow = ( onTop ? arrowUp : arrowDown);
        final int arrowWidth = arrowUp.getMeasuredWidth();                

        showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
        // Subtracting half the arrow width centres the arrow under the anchor's centre.
        param.leftMargin = arrowPos - arrowWidth / 2;

        hideArrow.setVisibility(View.INVISIBLE);
        
		Window dialogWindow = getDialog().getWindow();     
        // Top-left gravity makes wmlp.x and wmlp.y offsets from the top-left corner instead of the
        // centre.
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);

         // Screen height minus decor view height, for example 1920 - 1860 = 60 px.
         int statusBarHeight = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()-getActivity().getWindow().getDecorView().getMeasuredHeight();        
                
        // Customize window layout params:
        WindowManager.LayoutParams wmlp = dialogWindow.getAttributes();        
        wmlp.x = xPos;
        // The anchor y is in screen coordinates. Subtracting that strip places the window so it
        // lines up with the anchor.
        wmlp.y = yPos - statusBarHeight;
        dialogWindow.setAttributes(wmlp);    
        
		
        // The animation depends on which quarter of the screen x falls in. On a 1080 px screen: up
        // to 270 is left, 271 to 809 is centre, 810 and above is right.
        int x = anchorRect.centerX() - arrowUp.getMeasuredWidth()/2;
        if(x <= screenWidth/4)
		{
			getDialog().getWindow().getAttributes().windowAnimations = R.style.Animations_PopDownMenu_Left;
		}			
		else if(x > screenWidth/4 && x < screenWidth/4*3) 
		{
			getDialog().getWindow().getAttributes().windowAnimations = R.style.Animations_PopDownMenu_Center;
		}			
		else if(x >= screenWidth/4*3)
		{
			getDialog().getWindow().getAttributes().windowAnimations = R.style.Animations_PopDownMenu_Right;
		}
		
		 getDialog().setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Frameless style, so only the inflated popup layout with its arrows is drawn.
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);    
	
		// The content view of the DialogFragment is the whole window. We need to 
		// set LayoutParams for this window here, since are setting content view below    
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		if (getArguments() != null) {
    		// A missing key gives 0.
    		resId = getArguments().getInt("ResId");       		
    	}
		
		// inflate main view:
		popupView = inflater.inflate(R.layout.quick_popup, container, false);
        
		tracksContainer = (ViewGroup) popupView.findViewById(R.id.tracks);
		arrowDown = (ImageView) popupView.findViewById(R.id.arrow_down);
		arrowUp = (ImageView) popupView.findViewById(R.id.arrow_up);
		scroller = (ScrollView) popupView.findViewById(R.id.scroller);
        
        // inflate provided popup view and insert it into main view:
		View content = inflater.inflate(resId, null);
		tracksContainer.addView(content, 0);
		
		return popupView;
	}
	
}
