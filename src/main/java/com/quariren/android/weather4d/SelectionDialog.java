/*
 * Anchored popup list of rows, each with an optional icon, an optional title and a radio button,
 * shown above or below an anchor with an arrow pointing at it. addItem inflates one row per
 * IconEntry and attaches an ActionItemClickListener. That listener reads radioButtons, getItem and
 * itemSelectedListener and sets itemClicked, so rows and the callback should be in place before
 * the user taps. show(View) chooses the side with more room, limits the scroller height, places
 * and mirrors the arrow, picks an animation and opens the window. onPreShow recomputes the
 * position below the stored anchor. While the dialog is open, it is the MainActivity's activeTool.
 */
package com.quariren.android.weather4d;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class SelectionDialog extends BasePopup
implements PopupWindow.OnDismissListener
{
    private View popupView;
    private ViewGroup tracksContainer;
    private ImageView arrowDown;
    private ImageView arrowUp;
    private ScrollView scroller;
    private LayoutInflater inflater;
    private int                    animationStyle;
    private DismissListener dismissListener;
    /**
     * Set by a row's click listener just before its delayed dismiss, and reset on each show and in
     * onPreShow.
     */
    boolean itemClicked;
    /**
     * Entries in the order they were added; the indexes match the row positions given to the click
     * listeners.
     */
    private List<IconEntry> items = new ArrayList<IconEntry>();
    /**
     * Measured width cached on the first show; 0 means not yet measured, and later shows reuse the
     * cached value.
     */
    private int rootWidth     = 0;
    /**
     * Child index in tracksContainer for the next row. It starts at 0 and grows with each row, so
     * rows appear in the order they are added.
     */
    private int insertIndex;
    private int orientation;
    /**
     * One button per row in add order; each row's listener walks this list to clear the other
     * buttons.
     */
    ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton> ();
    /**
     * Next row position. It grows together with items, so pos equals that entry's index.
     */
    private int itemCount;
    private View anchorView    = null;
    /**
     * Receives each row's resourceId on click. It stays null until setItemSelectedListener is
     * called, and clicks are not reported while it is null.
     */
    SelectionCallback itemSelectedListener;


 
    /**
     * The argument passed is the clicked entry's resourceId, not its row position.
     */
    public interface SelectionCallback
    {
    	/**
    	 * This method will be invoked when a button in the dialog is clicked.
    	 *
    	 * @param itemIndex Id of the clicked item
    	 */
    	void onItemSelected(int itemIndex);
    }

    public interface DismissListener{};

    /**
     * Constructor.
     *
     * @param context Context
     */
    public SelectionDialog(Context context)
    {
        // Delegates with an orientation of 0, which the next constructor then ignores.
        this(context, (byte) 0);
    }

    /**
     * Constructor. The orientation argument is ignored; the vertical layout is always used.
     *
     * @param context Context
     */
    public SelectionDialog(Context context, byte orientation)
    {
        // The context must be a MainActivity, because the next statement casts it and stores this
        // dialog as its activeTool.
        super(context);
        ((MainActivity) context).activeTool = this;

        // 0 = horizontal, 1 = vertical layout
        this.orientation = 1;
        inflater         =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With orientation fixed at 1, popup_vertical is inflated, and addItem makes the same
        // choice of row layout.
        if (this.orientation == 0)
        {
            inflate(R.layout.popup_horizontal);
        }
        else
        {
            inflate(R.layout.popup_vertical);
        }
        // 5 = pick the animation from the arrow position
        animationStyle = 5;
        itemCount = 0;
    }

    /**
     * Inflates the frame and caches its children; this must run before addItem, which adds rows to
     * tracksContainer. A null parent drops the root's layout parameters, so WRAP_CONTENT is set
     * explicitly.
     */
    private void inflate(int layoutId)
    {
        popupView = inflater.inflate(layoutId, null);
        tracksContainer = (ViewGroup) popupView.findViewById(R.id.tracks);
        arrowDown        = (ImageView) popupView.findViewById(R.id.arrow_down);
        arrowUp          = (ImageView) popupView.findViewById(R.id.arrow_up);
        scroller         = (ScrollView) popupView.findViewById(R.id.scroller);
        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(popupView);
    }


    /**
     * The index is a row position; an out-of-range index throws IndexOutOfBoundsException.
     */
    public IconEntry getItem(int index) {
		return items.get(index);
	}


    public void addItem(IconEntry item, boolean selectable)
    {
    	items.add(item);
    	String title = item.label;
		Drawable icon = item.icon;
        View container;

        if (orientation == 0)
        {
            container = inflater.inflate(R.layout.action_item_horizontal, null);
        }
        else
        {
            container = inflater.inflate(R.layout.action_item_vertical, null);
        }
        ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
        TextView text = (TextView) container.findViewById(R.id.tv_title);
        RadioButton rb = (RadioButton) container.findViewById(R.id.iv_rb);
        // The flag only sets the button's initial checked state, so several rows can start
        // checked. A tap then leaves only one checked.
        rb.setChecked(selectable);
        radioButtons.add(rb);

        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            // A null icon hides the image with GONE, so it takes no space.
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        } else {
            // A null title likewise collapses the text view.
            text.setVisibility(View.GONE);
        }
        // The position is captured before itemCount grows, so the first row gets 0.
        final int pos = itemCount;
        final int actionId = item.resourceId;
        container.setOnClickListener(new ActionItemClickListener(this, rb, pos, actionId));
        container.setFocusable(true);
        container.setClickable(true);

        tracksContainer.addView(container, insertIndex);
        itemCount++;
		insertIndex++;
    }

    /**
     * Set listener on this object.
     */
    public void setItemSelectedListener(SelectionCallback listener)
    {
        this.itemSelectedListener = listener;
    }


	public final void show(View anchor)
    {
    	int[] location = new int[2];

        this.anchorView = anchor;

        // The base popup is shown first; the position and animation are applied below.
        show();

        // Clears the flag so that a close without a pick is not mistaken for a selection.
        itemClicked = false;

        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = popupView.getMeasuredHeight();

        if (rootWidth == 0)
        {
            this.rootWidth  = popupView.getMeasuredWidth();
        }
        int screenWidth  = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int xPos         = 0;

        // Horizontal placement matches QuickPopup. On overflow, the right edges align, clamped at
        // 0. Otherwise a wider anchor centres the popup and a narrower one left-aligns it. For
        // example, with screen 720, anchor left 100, anchor width 300 and popup 200, xPos is 250 −
        // 100 = 150.
        if ((anchorRect.left + rootWidth) > screenWidth)
        {
        	xPos         = anchorRect.left - (rootWidth - anchor.getWidth());
            xPos         = (xPos < 0) ? 0 : xPos;
        }
        else
        {
            if (anchor.getWidth() > rootWidth)
            {
                xPos         = anchorRect.centerX() - rootWidth/2;
            }
            else
            {
                xPos         = anchorRect.left;
            }
        }
        int arrowPos = anchorRect.centerX()-xPos;
        int dyTop        = anchorRect.top;
        int dyBottom     = screenHeight - anchorRect.bottom;
        // The dialog goes above only when there is strictly more room above; a tie places it
        // below. For example, with screen 1920 and an anchor spanning 1200 to 1300, dyTop is 1200
        // and dyBottom is 620, so the dialog goes above.
        boolean onTop    = (dyTop > dyBottom) ? true : false;
        int yPos;
        if (onTop)
        {
        	// If the dialog is too tall for the space above, it is pinned 15 px from the top and
        	// the scroller is shortened by dyTop minus the anchor height. Otherwise its bottom
        	// edge meets the anchor's top.
        	if (rootHeight > dyTop)
            {
            	yPos = 15;
            	ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyTop - anchor.getHeight();
            }
            else
            {
            	yPos = anchorRect.top - rootHeight;
            }
        }
        else
        {
        	// Below the anchor, the scroller is cut to the space remaining underneath when the
        	// content is taller.
        	yPos = anchorRect.bottom;
            if (rootHeight > dyBottom)
            {
            	ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyBottom;
            }
        }
        // The down arrow is used when the dialog sits above the anchor, and the up arrow when it
        // sits below.
        int arrowId  = onTop ? R.id.arrow_down : R.id.arrow_up;
        ImageView srcArrow  = (arrowId == R.id.arrow_up) ? arrowUp : arrowDown;
        ImageView destArrow = (arrowId == R.id.arrow_up) ? arrowDown : arrowUp;
        // The up arrow's measured width is used for either arrow.
        int arrowWidth   = arrowUp.getMeasuredWidth();
        srcArrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) srcArrow.getLayoutParams();
        param.leftMargin         = arrowPos - arrowWidth / 2;

        // A scale of −1 mirrors the visible arrow horizontally.
        srcArrow.setScaleX(-1);

        // INVISIBLE hides the unused arrow but keeps its layout space.
        destArrow.setVisibility(View.INVISIBLE);
        int arrowXPos =anchorRect.centerX() - arrowUp.getMeasuredWidth()/2;

        // 1 = left, 2 = right, 3 = center, 4 = reflect, 5 = auto
        switch (animationStyle)
        {
        case 1:
            popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
            break;
		case 2:
            popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            break;
		case 3:
            popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
            break;
		case 4:
            popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
            break;
		case 5:
			// Quarter split as in QuickPopup. With width 1080, arrowXPos ≤ 270 uses Left, up to
			// 809 uses Center, and otherwise Right. Each choice takes the PopUp variant when above
			// and PopDown when below.
			if (arrowXPos <= screenWidth /4){
	            popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			}
			else if (arrowXPos > screenWidth /4 && arrowXPos < 3 *(screenWidth /4)){
	            popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);

			}
			else {
	            popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);

			}			
			break;
        }
        // With NO_GRAVITY, xPos and yPos are screen offsets from the top-left corner.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }


    /**
     * Does nothing until show(View) has stored an anchor. It recomputes xPos with the same rule
     * and always targets the area below the anchor, cutting the scroller to that space. The −1
     * width and height passed to update keep the current window size.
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
	
	        itemClicked = false;

	        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
	        int rootHeight   = popupView.getMeasuredHeight();
	        if (rootWidth == 0)
	        {
	            rootWidth    = popupView.getMeasuredWidth();
	        }
	        int screenWidth  = windowManager.getDefaultDisplay().getWidth();
	        int screenHeight = windowManager.getDefaultDisplay().getHeight();

	        if ((anchorRect.left + rootWidth) > screenWidth)
	        {
	        	xPos         = anchorRect.left - (rootWidth - anchorView.getWidth());
                xPos         = (xPos < 0) ? 0 : xPos;
	        	anchorRect.centerX();	        	
	        }
	        else if (anchorView.getWidth() > rootWidth)
	        {
	            xPos         = anchorRect.centerX() - (rootWidth / 2);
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
	 * Releases the activity's activeTool reference whenever the window closes.
	 */
	@Override
	public final void onDismiss()
    {
        ((MainActivity)context).activeTool = null;
        if (! itemClicked)
        {
            if (dismissListener != null)
            {

            }
        }
    }

}
