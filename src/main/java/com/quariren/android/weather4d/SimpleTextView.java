/*
 * Draws one line of bold, anti-aliased text with its own Paint. The width comes from textWidth,
 * which measureText sets and the first setText sets with a 16 dp margin. The height comes from the
 * paint's ascent and descent plus padding and 2 dp, unless the parent fixes it exactly. onDraw
 * centers the current text within textWidth, with its baseline placed by the ascent that onMeasure
 * stored, so drawing relies on an earlier measure pass. updateText swaps the text without
 * remeasuring the width.
 */
package com.quariren.android.weather4d;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SimpleTextView extends View {
  /**
   * Pixels per dp, e.g. 2.0 on a screen at twice the baseline density.
   */
  private float density;
  private Paint paint;
  private String text;
  private boolean firstText = true;
  private int ascent;
  /**
   * Stays 0 until measureText or the first setText; it is both the measured width and the span the
   * text is centered in.
   */
  private int textWidth = 0;
  private String measuredText;

  public SimpleTextView(Context context) {
    super(context);
    initialize();
  }

  public SimpleTextView(Context c, AttributeSet attrs) {
    super(c, attrs);
    initialize();

    // attributes: text, color, text size
    TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.SimpleTextView);
    // Indices 0, 1 and 2 follow the order of the SimpleTextView styleable array: text, color,
    // size.
    // The size comes before the text, whose width is measured at it.
    int textSize = a.getDimensionPixelOffset(2, 0);
    // A missing or zero size keeps the 16 px default set in initialize.
    if (textSize > 0) {
      setTextSize(textSize);
    }
    CharSequence s = a.getString(0);
    if (s != null) {
      setText(s.toString());
    }
    setTextColor(a.getColor(1, Color.WHITE));
    a.recycle();
  }

  private final void initialize() {
    density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
        getResources().getDisplayMetrics());
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setFakeBoldText(true);
    // Raw pixels, not scaled by density.
    paint.setTextSize(16);
    paint.setColor(Color.WHITE);
    paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
  }

  /**
   * Fixes the view width to the truncated width of s in the current paint, without changing the
   * drawn text; the unrounded width is returned.
   */
  public final float measureText(String s) {
    measuredText = s;
    float f = paint.measureText(s);
    textWidth = (int) f;
    requestLayout();
    invalidate();
    return f;
  }

  /**
   * Requests a layout only on the first call, so later texts are centered in the existing width.
   */
  public final void updateText(String s) {
    this.text = s;
    if (firstText) {
      requestLayout();
      firstText = false;
    }
    invalidate();
  }

  public Paint getPaint() {
    return paint;
  }

   public String getText() {
      return text;
   }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // center the text horizontally within the measured width
    float w = paint.measureText(text);
    canvas.drawText(text, (textWidth - w) / 2.0f, (getPaddingTop() - ascent), this.paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = textWidth;
    int mode = View.MeasureSpec.getMode(heightMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    ascent = (int) paint.ascent();
    // In the exact case the parent's height is kept.
    if (mode != View.MeasureSpec.EXACTLY) {
      // E.g. ascent -15, descent 4, no padding and density 2 give 15 + 4 + 4 = 23.
      int paintTextHeight = (int) ((int) (-ascent + paint.descent()) + getPaddingTop()
          + getPaddingBottom() + 2 * density);
      // AT_MOST caps the text height at the parent's limit; UNSPECIFIED takes the full text
      // height.
      if (mode == View.MeasureSpec.AT_MOST) {
        height = Math.min(paintTextHeight, height);
      } else {
        height = paintTextHeight;
      }
    }
    setMeasuredDimension(width, height);
  }

  public void setText(String s) {
    // Only a call made while the width is still 0 measures, adding 16 dp: 80 px text at density 2
    // gives 112; later calls keep that width.
    if (textWidth == 0) {
      measureText(s);
      textWidth += 16 * density;
    }
    this.text = s;
    requestLayout();
    invalidate();
  }

  public void setTextColor(int color) {
    paint.setColor(color);
    invalidate();
  }

  public void setTextSize(int size) {
    paint.setTextSize(size);
    requestLayout();
    invalidate();
  }
}
