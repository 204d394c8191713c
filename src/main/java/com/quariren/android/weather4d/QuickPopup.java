/*
 * Popup that wraps one caller-supplied layout in the quick_popup frame and shows it below an
 * anchor view, with an upward arrow aimed at the anchor's centre. The constructor registers the
 * popup as the MainActivity's activeTool, and onDismiss clears it again. show(View) stores the
 * anchor and calls the base show(). It then measures the content, picks a horizontal position,
 * limits the scroller height to the room below the anchor, places the arrow, chooses an animation
 * and opens the window. onPreShow repeats only the position and height part from the stored anchor
 * and moves the open window with update.
 */
package com.quariren.android.weather4d;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class QuickPopup extends BasePopup
implements PopupWindow.OnDismissListener
{
    /**
     * Root of the inflated quick_popup frame; it is measured to size and place the window.
     */
    protected View popupView;
    /**
     * Parent that receives the caller's layout at insertIndex.
     */
    protected ViewGroup tracksContainer;
    protected ImageView arrowDown;
    protected ImageView arrowUp;
    protected ScrollView scroller;
    protected LayoutInflater inflater;
    protected int                    animationStyle;
    protected DismissListener dismissListener;
    /**
     * Cleared on each show and in onPreShow, then read by onDismiss.
     */
    protected boolean dismissed;
    protected List<IconEntry> items = new ArrayList<IconEntry>();
    /**
     * Measured width cached on the first show; 0 means not yet measured, and later shows reuse the
     * cached value.
     */
    protected int popupWidth     = 0;
    /**
     * Child index for the next inserted view. It starts at 0, so the caller's layout becomes the
     * container's first child.
     */
    protected int insertIndex;
    protected int orientation;
    protected ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton> ();
    protected int itemCount;
    /**
     * Null until show(View) runs; onPreShow does nothing while it is null.
     */
    protected View anchorView    = null;


 
    public interface DismissListener{};



    public QuickPopup(Context context, int layoutId) {
        // The orientation byte passed here is never read; the private constructor always sets
        // orientation to 1.
        this(context, layoutId, (byte) 0);
    }

    /**
     * Inflates the popup frame and inserts the given layout into it.
     *
     * @param context Context
     * @param layoutId Layout shown inside the popup
     */
    private QuickPopup(Context context, int layoutId, byte orientation)
    {
        // The context must be a MainActivity, because the next statement casts it and stores this
        // popup as its activeTool.
        super(context);
        ((MainActivity) context).activeTool = this;

        // 0 = horizontal, 1 = vertical layout
        this.orientation = 1;
        inflater         =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent drops the root's layout parameters, so WRAP_CONTENT is set
        // explicitly just below.
        popupView = inflater.inflate(R.layout.quick_popup, null);
        tracksContainer = (ViewGroup) popupView.findViewById(R.id.tracks);
        arrowDown        = (ImageView) popupView.findViewById(R.id.arrow_down);
        arrowUp          = (ImageView) popupView.findViewById(R.id.arrow_up);
        scroller         = (ScrollView) popupView.findViewById(R.id.scroller);
        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(popupView);

        // 5 = pick the animation from the arrow position
        animationStyle = 5;
        itemCount = 0;
        View container = inflater.inflate(layoutId, null);
        // The content goes in at insertIndex (0 here), and both counters then advance past it.
        tracksContainer.addView(container, insertIndex);
        itemCount++;
        insertIndex++;
    }


    /**
     * Show quick action popup. Popup is positioned below the anchor view.
     */
    public final void show(View anchor)
    {
    	int xPos;
    	int yPos;
    	int[] location = new int[2];

        this.anchorView = anchor;

        // The base popup is shown before any measuring; placement is applied afterwards through
        // showAtLocation.
        show();

        dismissed = false;

        // Screen coordinates of the anchor, because the window is later placed with absolute
        // screen offsets.
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // Measuring yields the height used to limit the scroller and, on the first show, the
        // cached width.
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = popupView.getMeasuredHeight();

        if (popupWidth == 0)
        {
            popupWidth  = popupView.getMeasuredWidth();
        }
        int screenWidth  = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // If the popup would overflow the right edge, its right side is aligned with the anchor's
        // right side and clamped at 0. For example, with screen 1080, anchor left 900, anchor
        // width 100 and popup 400, xPos is 900 − 300 = 600. Otherwise a wider anchor centres the
        // popup, and a narrower one left-aligns it.
        if ((anchorRect.left + popupWidth) > screenWidth)
        {
        	xPos         = anchorRect.left - (popupWidth - anchor.getWidth());
            xPos         = (xPos < 0) ? 0 : xPos;
        }
        else
        {
            if (anchor.getWidth() > popupWidth)
            {
                xPos         = anchorRect.centerX() - popupWidth/2;
            }
            else
            {
                xPos         = anchorRect.left;
            }
        }
        // The arrow offset is measured from the popup's left edge, so the arrow lands under the
        // anchor centre.
        int arrowPos = anchorRect.centerX()-xPos;
        int dyTop        = anchorRect.top;
        int dyBottom     = screenHeight - anchorRect.bottom;
        yPos             = anchorRect.bottom;

        // The popup is always placed below the anchor. When it is taller than the space left
        // underneath, the scroller height is cut to that space.
        if (rootHeight > dyBottom)
        {
        	ViewGroup.LayoutParams l = scroller.getLayoutParams();
            l.height = dyBottom;
        }
        arrowUp.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrowUp.getLayoutParams();
        // The arrow's left margin is set to half its measured width to the left of arrowPos, so
        // the arrow is centred under the anchor.
        param.leftMargin         = arrowPos - arrowUp.getMeasuredWidth() / 2;
        arrowDown.setVisibility(View.INVISIBLE);
        // The arrow's screen x-position decides the auto animation below.
        int arrowXPos =anchorRect.centerX() - arrowUp.getMeasuredWidth()/2;

        // 1 = left, 2 = right, 3 = center, 4 = reflect, 5 = auto
        switch (animationStyle)
        {
        case 1:
            popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Left);
            break;
		case 2:
            popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
            break;
		case 3:
            popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
            break;
		case 4:
            popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);
            break;
		case 5:
			// Auto mode splits the screen into quarters. With width 1080 (quarter 270), arrowXPos
			// ≤ 270 uses Left, 271 to 809 uses Center, and 810 or more uses Right.
			if (arrowXPos <= screenWidth /4){
	            popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Left);
			}
			else if (arrowXPos > screenWidth /4 && arrowXPos < 3 *(screenWidth /4)){
	            popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);

			}
			else {
	            popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Right);

			}			
			break;
        }
        // With NO_GRAVITY, xPos and yPos are offsets from the screen's top-left corner.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }



	/**
	 * Recomputes the horizontal position and the height limit from the stored anchor without
	 * touching the arrow or the animation. The −1 width and height passed to update keep the
	 * window's current size.
	 */
	@Override
	final void onPreShow()
    {
    	int xPos = 0;

        if (anchorView != null)
        {
			int[] location = new int[2];
	        anchorView.getLocationOnScreen(location);
	        Rect anchorRect = new Rect(location[0], location[1],
	        		location[0] + anchorView.getWidth(),
	        		location[1] + anchorView.getHeight());
	
	        // Clears the dismissed flag before the window is repositioned.
	        dismissed = false;

	        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
	        int rootHeight   = popupView.getMeasuredHeight();
	        if (popupWidth == 0)
	        {
	            popupWidth   = popupView.getMeasuredWidth();
	        }
	        int screenWidth  = windowManager.getDefaultDisplay().getWidth();
	        int screenHeight = windowManager.getDefaultDisplay().getHeight();

	        if ((anchorRect.left + popupWidth) > screenWidth)
	        {
	        	xPos         = anchorRect.left - (popupWidth - anchorView.getWidth());
                xPos         = (xPos < 0) ? 0 : xPos;
	        	anchorRect.centerX();	        	
	        }
	        else if (anchorView.getWidth() > popupWidth)
	        {
	            xPos         = anchorRect.centerX() - (popupWidth / 2);
                anchorRect.centerX();
	        }
	        else
	        {
	        	xPos         = anchorRect.left;
	        	anchorRect.centerX();
	        }
	
	        int dyTop        = anchorRect.top;
	        int dyBottom     = screenHeight - anchorRect.bottom;
	
	        int yPos         = anchorRect.bottom;
	        if (rootHeight > dyBottom)
	        {
	        	ViewGroup.LayoutParams l = scroller.getLayoutParams();
	            l.height = dyBottom;
	        }

	        popupWindow.update(xPos, yPos, -1, -1);
        }     
    }

    


	/**
	 * Releases the activity's activeTool reference whenever the window closes, however it was
	 * closed.
	 */
	@Override
	public void onDismiss()
    {
        ((MainActivity)context).activeTool = null;
        if (! dismissed)
        {
            if (dismissListener != null)
            {

            }
        }
    }

}
