/*
 * Draws an analog clock face with hour, minute and optional second hands, reading the current time
 * on each onDraw and turning it into rotation angles. Drawing uses a fixed square of 60 dp, or 100
 * dp when AppUtils.isTablet reports a tablet, centred in that square, and scales the dial down
 * when the square is smaller than the dial. onSizeChanged sets sizeChanged, and only the next
 * onDraw recomputes the dial and hand bounds, so the bounds are set at the first draw after a size
 * change. onMeasure sizes the view from the dial's intrinsic size.
 */
package com.quariren.android.weather4d;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.TimeZone;

@RemoteViews.RemoteView
public class AnalogClock extends View
{
	Context context;
	private Time time;
	private boolean attached;

	private Drawable dial;
	private int dialWidth;
	private int dialHeight;

	private Drawable hourHand;
	private Drawable minuteHand;
	private Drawable secondHand;

	private boolean showSeconds;
	private boolean sizeChanged;

	private float seconds;
	private float minutes;
	private float hours;

	private final Handler handler = new Handler();



	@SuppressWarnings("unused")
	public AnalogClock(Context context)
	{
		this(context, null);
	}

	public AnalogClock(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AnalogClock(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		Resources r = context.getResources();

		context.obtainStyledAttributes(attrs, R.styleable.AnalogClock, defStyle, 0).recycle();

		this.context = context;
		
		dial = r.getDrawable(R.drawable.clock_dial);
		hourHand = r.getDrawable(R.drawable.clock_hand_hour);
		minuteHand = r.getDrawable(R.drawable.clock_hand_minute);
		secondHand = r.getDrawable(R.drawable.clock_hand_second);

		time = new Time();

		dialWidth = dial.getIntrinsicWidth();
		dialHeight = dial.getIntrinsicHeight();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		if (!attached)
		{
			attached = true;
		}

		// Recreates the Time object with the same time zone, keeping any zone set through
		// setTimeZone.
		time= new Time(time.timezone);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		super.onDraw(canvas);

		time.setToNow();
		// Example at 3:30:00: seconds 0 degrees, minutes 30.0, hours 3.5; the hour hand later
		// rotates 3.5/12*360 = 105 degrees and the minute hand 30/60*360 = 180 degrees.
		seconds = time.second * 6.0f;
		minutes = time.minute + time.second / 60.0f;
		hours = time.hour + minutes / 60.0f;


		// The flag is consumed here, so bounds are recomputed only on the first draw after a size
		// change.
		boolean changed = sizeChanged;
		if (changed)
		{
			this.sizeChanged = false;

		}
		
		boolean drawSeconds = showSeconds;
				
		int x;
		int y;
	
		// clock size in dp: larger on tablets
		if(!AppUtils.isTablet(context)){
			x = 60;
			y = 60;				
		}
		else {
			x = 100;
			y = 100;		
		}
		
		 // Rounds dp to whole pixels; for example 60 dp at density 2.0 is 120 + 0.5, truncated to
		 // 120 px.
		 int sizePx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, getResources().getDisplayMetrics()) + 0.5f);
				 
		 int sizePx2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, getResources().getDisplayMetrics()) + 0.5f);
				 
		
		 int availableWidth = sizePx;
		    int availableHeight = sizePx2;
		    
		    int x2 = availableWidth / 2;
	        int y2 = availableHeight / 2;
	        
			
				 Drawable dial = this.dial;
		        int w = dial.getIntrinsicWidth();
		        int h = dial.getIntrinsicHeight();

		        boolean scaled = false;

		        // Example: a 200-pixel dial in a 120-pixel square gives scale 0.6 about the centre
		        // (60, 60); the save is undone by the final restore.
		        if (availableWidth < w || availableHeight < h) {
		           
		            scaled = true;
		            float scale = Math.min((float) availableWidth / (float) w,
		                                   (float) availableHeight / (float) h);
		           
		            canvas.save();
		            canvas.scale(scale, scale, x2, y2);
		        }

		        if (changed) {
		            // Centres the drawable on (x2, y2) using its intrinsic size; the hands below
		            // use the same rule with their own sizes.
		            dial.setBounds(x2 - (w / 2), y2 - (h / 2), x2 + (w / 2), y2 + (h / 2));
		        }
		        dial.draw(canvas);

		        // Each hand gets its own save and restore, so one rotation does not carry over to
		        // the next hand.
		        canvas.save();
		        canvas.rotate(hours / 12.0f * 360.0f, x2, y2);
		        final Drawable hourHand = this.hourHand;
		        if (changed) {
		            w = hourHand.getIntrinsicWidth();
		            h = hourHand.getIntrinsicHeight();
		            hourHand.setBounds(x2 - (w / 2), y2 - (h / 2), x2 + (w / 2), y2 + (h / 2));
		        }
		        hourHand.draw(canvas);
		        canvas.restore();

		        canvas.save();
		        canvas.rotate(minutes / 60.0f * 360.0f, x2, y2);

		        final Drawable minuteHand = this.minuteHand;
		        if (changed) {
		            w = minuteHand.getIntrinsicWidth();
		            h = minuteHand.getIntrinsicHeight();
		            minuteHand.setBounds(x2 - (w / 2), y2 - (h / 2), x2 + (w / 2), y2 + (h / 2));
		        }
		        minuteHand.draw(canvas);
		        canvas.restore();

		        canvas.save();
		        // seconds is used directly as degrees.
		        canvas.rotate(this.seconds, x2, y2);
		        // The second-hand bounds are set on every draw where it is shown, not only after a
		        // size change.
		        if (drawSeconds) {
		            w = secondHand.getIntrinsicWidth();
		            h = secondHand.getIntrinsicHeight();
		            secondHand.setBounds(x2 - (w / 2), y2 - (h / 2), x2 + (w / 2), y2 + (h / 2));
		            secondHand.draw(canvas);
		        }
		        canvas.restore();

		        // Matches the save made when scaling, which only happens when the dial was larger
		        // than the square.
		        if (scaled) {
		            canvas.restore();
		        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize =  MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize =  MeasureSpec.getSize(heightMeasureSpec);

		float hScale = 1.0f;
		float vScale = 1.0f;

		// Shrinks only when the spec limits the size. Example: dial 200x200, width at most 150,
		// height at most 300 gives hScale 0.75, vScale 1, and a measured 150x150.
		if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < dialWidth)
		{
			hScale = (float) widthSize / (float) dialWidth;
		}

		if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < dialHeight)
		{
			vScale = (float )heightSize / (float) dialHeight;
		}

		float scale = Math.min(hScale, vScale);

		setMeasuredDimension(resolveSize((int) (dialWidth * scale), widthMeasureSpec),
							 resolveSize((int) (dialHeight * scale), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Tells the next onDraw to reset the dial and hand bounds.
		this.sizeChanged = true;
	}

	public void setTimeZone(TimeZone tz)
	{
		// Converts the stored time to the new zone; onDraw's setToNow then reads the current time
		// in that zone.
		time.switchTimezone(tz.getID());
	}
}
