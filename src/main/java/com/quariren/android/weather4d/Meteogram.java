/*
 * Draws a meteogram: a time-series graph of one forecast parameter, with values and sample times
 * fetched from MainActivity.gribView for this view's mode. onDraw flips the canvas so y grows
 * upward and draws the axes, the sample ticks and the local-midnight date labels. It then picks an
 * axis routine and a series or bar routine by the parameter string, and ends with a dashed marker
 * at the current time. The axis routines load the values and secondaryValues fields and leave the
 * rounded axis range in minValue and maxValue, which the series routines then read, so an axis
 * must be drawn before its series. The view's height comes from getMeteogramHeight, except while a
 * collapse or expand animation has set the animating flag.
 */
package com.quariren.android.weather4d;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Meteogram extends View {
    /**
     * Shared drawing state. minValue and maxValue hold the current axis range set by computeRange
     * and the axis routines, originX and originY are the plot origin set in onDraw, and margin is
     * 16 dp in pixels.
     */
    private float minValue, maxValue, originX, originY, margin;
    private float[] values;
    private float[] secondaryValues;
    /**
     * Pixels per dp, derived from margin in the constructor.
     */
    private float density;
    /**
     * Sample times in seconds since the epoch; they are multiplied by 1000 before being handed to
     * Date or TimeZone.
     */
    private long[] times;
    private long[] secondaryTimes;
    private Paint paint;
    private RectF bounds;
    /**
     * mode comes from the view's XML attribute and is passed to every gribView lookup; width and
     * height are cached in onSizeChanged.
     */
    private int width, height, mode;
    private long currentTime;
    /**
     * Pinch zoom factor, kept between 1 and 2 by ZoomListener.
     */
    private float zoomScale = 1;
    private ScaleGestureDetector scaleDetector;
    private String parameter = "";
    MainActivity activity;

    /**
     * Both formats take their zone from updateTimeZone, and the time format's zone also decides
     * where day boundaries fall on the time axis.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/M");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    DashPathEffect dashEffect = new DashPathEffect(new float[]{5, 5}, 0);
    /**
     * path and date are reused by every draw; path is shared by drawSeries and the current-time
     * marker, and each resets it before use.
     */
    Path path = new Path();
    Date date = new Date();

    /**
     * Set while collapse or expand runs; onMeasure then stops imposing getMeteogramHeight.
     */
    boolean animating = false;
    private boolean flatBackground = false;
    /**
     * Sentinel for a missing sample. computeRange, drawSeries and the bar chart skip any value
     * equal to it, and a range left at this value means there is nothing to draw.
     */
    private float noValue = -99999;

    //Constructor
    public Meteogram(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the first styled attribute is read, as the mode, defaulting to 0; the array is
        // recycled in finally so it is released even if reading throws.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Meteogram, 0, 0);
        try {
            mode = styledAttrs.getInteger(0, 0);
        } finally {
            styledAttrs.recycle();
        }
        // The view must be hosted by MainActivity, since the context is cast to it without a
        // check.
        activity = (MainActivity) context;
        paint = new Paint(Paint.LINEAR_TEXT_FLAG);
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // applyDimension gave 16 dp in pixels, so dividing by 16 yields the pixels per dp used to
        // scale every stroke, text size and offset.
        density = margin / 16;
        scaleDetector = new ScaleGestureDetector(getContext(), new ZoomListener());
        // On tablets the translucent background rectangle is not drawn.
        flatBackground = AppUtils.isTablet(context);
    }

    /**
     * Maps 0..1 to an S-curve from 0 to 1. The first half is the cube of 2x blended from 0 toward
     * 0.5, and the second half mirrors it from 1 toward 0.5. For example x = 0.25 gives 2x = 0.5,
     * cube 0.125, result 0.0625; x = 0.75 gives 1 - 0.5 = 0.5, cube 0.125, result 0.875 + 0.0625 =
     * 0.9375; x = 0.5 gives exactly 0.5.
     */
    public static double easeInOutCubic(double x) {
        double value = 2 * x;
        return value <= 1 ? mix(Math.pow(value, 3), 0) : mix(Math.pow(1 - (value - 1), 3), 1);
    }

    // blends start towards 0.5 by the given weight
    private static double mix(double value, double start) {
        // A weight of 0 returns start unchanged, and a weight of 1 returns 0.5.
        return (1 - value) * start + 0.5 * value;
    }

    /**
     * Loads wind speed and gust into values and secondaryValues, each as the other's companion, or
     * a single series for any other parameter. It then draws a left axis whose range covers both
     * series and is rounded out to multiples of 5. PMSL also uses this axis.
     */
    private void drawSpeedAxis(Canvas canvas) {
        //get values
        if (parameter.contentEquals("TWS") || parameter.contentEquals("GUST")) {
            if (parameter.contentEquals("TWS")) {
                values = MainActivity.gribView.getValues("TWS", mode);
                secondaryValues = MainActivity.gribView.getValues("GUST", mode);
            }
            if (parameter.contentEquals("GUST")) {
                values = MainActivity.gribView.getValues("GUST", mode);
                secondaryValues = MainActivity.gribView.getValues("TWS", mode);
            }
        } else {
            values = MainActivity.gribView.getValues(parameter, mode);
            secondaryValues = null;
        }

        computeRange();

        // No valid sample was found in either series, so no axis is drawn and the range stays at
        // the sentinel.
        if (maxValue == noValue) return;

        // Casting to int truncates toward zero, so a negative minimum needs the extra -5 to round
        // downward: -3 becomes 0 - 5 = -5, while 3 becomes 0.
        if (minValue >= 0) {
            minValue = ((int) minValue / 5) * 5;
        } else {
            minValue = ((int) minValue / 5) * 5 - 5;
        }
        // The maximum is always pushed past the data to the next multiple of 5, e.g. 23 becomes 25
        // and 25 becomes 30, which keeps maxValue above minValue for the divisions below.
        maxValue = ((int) maxValue / 5) * 5 + 5;
        int step = 5;
        // Short ranges get a tick per unit and labels on every multiple of 5; longer ranges tick
        // every 5 and label only multiples of 10.
        if (maxValue - minValue <= 20) step = 1;
        for (int i = (int) minValue; i <= maxValue; i += step) {
            // Maps minValue to originY and maxValue to height - margin, the top of the plot in the
            // flipped canvas.
            float value = originY + ((height - originY) - margin) * (i - minValue) / (maxValue - minValue);
            String text = "" + i;
            float textWidth = paint.measureText(text);
            if ((i % 10) == 0) {
                paint.setStrokeWidth(density * 2);
                canvas.drawLine(originX, value, originX - margin / 2, value, paint);
                // Text would be mirrored on the flipped canvas, so the flip is undone, the label
                // is drawn at height minus its flipped y, and the flip is reapplied; the baseline
                // lands 5 dp below the tick on screen.
                canvas.scale(1, -1, width / 2f, height / 2f);
                paint.setAntiAlias(true);
                canvas.drawText(text, originX - textWidth - margin / 1.5f, height - (value - 5 * density), paint);
                paint.setAntiAlias(false);
                canvas.scale(1, -1, width / 2f, height / 2f);
            } else if ((i % 5) == 0) {
                paint.setStrokeWidth(density);
                canvas.drawLine(originX, value, originX - margin / 4, value, paint);
                if (step == 1) {
                    canvas.scale(1, -1, width / 2f, height / 2f);
                    paint.setAntiAlias(true);
                    canvas.drawText(text, originX - textWidth - margin / 1.5f, height - (value - 5 * density), paint);
                    paint.setAntiAlias(false);
                    canvas.scale(1, -1, width / 2f, height / 2f);
                }
            } else {
                paint.setStrokeWidth(density);
                canvas.drawLine(originX, value, originX - margin / 8, value, paint);
            }
        }
    }

    /**
     * Draws one polyline of v against t, spread so that t[0] sits at originX and the last time at
     * width - margin, using the range left by the preceding axis call. Null arrays draw nothing.
     */
    private void drawSeries(Canvas canvas, long[] t, float[] v) {
        if (v == null || t == null) return;
        double start = t[0];
        double end = t[t.length - 1];
        int index = 0;
        path.reset();

        //axis of these parameters was drawn in tenths
        if (parameter.contentEquals("WHT") || parameter.contentEquals("CSPD"))
            maxValue = maxValue / 10;

        // drawPrecipAxis leaves maxValue in tenths, so for WHT and CSPD the division above turns
        // an axis top of 28 (from a peak of 2.3) back into 2.8, letting values plot in their own
        // units.
        for (long time : t) {
            // Once every value has been used, the remaining times are skipped rather than read
            // past the end of v.
            if (index == v.length) continue;
            float x = (float) (originX + (width - originX - margin) * (time - start) / (end - start));
            float series = v[index];
            // A missing sample still advances the index, so the next valid point starts a new
            // segment.
            if (series == noValue) {
                index++;
                continue;
            }
            float y = originY + (((height - originY) - margin) * (series - minValue) / (maxValue - minValue));
            // The line starts again after a missing sample.
            if (index == 0 || v[index - 1] == noValue) path.moveTo(x, y);
            else path.lineTo(x, y);
            index++;
        }
        // These stroke settings stay on the shared paint for whatever is drawn next.
        paint.setStrokeWidth(density * 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
        paint.setAntiAlias(false);
    }

    /**
     * Loads a single series and draws a left axis whose tick spacing depends on the span of the
     * data. Cloud cover and snow have their top set to 100, and the direction parameters are fixed
     * to 0..360.
     */
    private void drawRangeAxis(Canvas canvas) {
        //get values
        values = MainActivity.gribView.getValues(parameter, mode);
        secondaryValues = null;
        computeRange();
        if (maxValue == noValue) return;

        // Same rounding as drawSpeedAxis: the minimum goes down and the maximum goes up to the
        // next multiple of 5.
        if (minValue >= 0) {
            minValue = ((int) minValue / 5) * 5;
        } else {
            minValue = ((int) minValue / 5) * 5 - 5;
        }
        maxValue = ((int) maxValue / 5) * 5 + 5;

        if (parameter.contentEquals("TCC") || parameter.contentEquals("SNOW"))
            maxValue = 100;
        if (parameter.contentEquals("TWD") || parameter.contentEquals("WDIR") || parameter.contentEquals("CDIR")) {
            maxValue = 360;
            minValue = 0;
        }

        // range is taken once here, so the later re-rounding of minValue does not change which
        // spacing band is chosen.
        float range = maxValue - minValue;
        int step = 5;
        int main = 20;
        int smal = 10;
        // The bands run from wide to narrow, so each later match overrides the earlier one. A
        // temperature span of 3.2..17.8 becomes 0..20 with range 20, giving step 1, main ticks
        // every 10 and labelled medium ticks every 5. A 0..360 direction axis gets step 10, labels
        // every 60 and medium ticks every 20.
        if (range <= 360) {
            step = 10;
            main = 60;
            smal = 20;
            if (parameter.contentEquals("TWD") || parameter.contentEquals("WDIR") || parameter.contentEquals("CDIR"))
                minValue = ((int) minValue / 10) * 10;
        }
        if (range <= 180) {
            step = 5;
            main = 30;
            smal = 10;
        }
        if (range <= 100) {
            step = 2;
            main = 20;
            smal = 5;
            // Within 100 the minimum is re-rounded down to a multiple of 10, with the same
            // truncation correction for negatives: 15 becomes 10 and -3 becomes -10.
            if (minValue >= 0) {
                minValue = ((int) minValue / 10) * 10;
            } else {
                minValue = ((int) minValue / 10) * 10 - 10;
            }
        }
        if (range <= 20) {
            step = 1;
            main = 10;
            smal = 5;
        }
        if (range <= 5) {
            step = 1;
            main = 5;
            smal = 1;
        }

        for (int i = (int) minValue; i <= maxValue; i += step) {
            float value = originY + ((height - originY) - margin) * (i - minValue) / (maxValue - minValue);
            String text = "" + i;
            float textWidth = paint.measureText(text);
            // Multiples of main get long labelled ticks, multiples of smal get medium ticks that
            // are labelled only when step is 1, and all others get short ticks.
            if ((i % main) == 0) {
                paint.setStrokeWidth(density * 2);
                canvas.drawLine(originX, value, originX - margin / 2, value, paint);
                canvas.scale(1, -1, width / 2f, height / 2f);
                paint.setAntiAlias(true);
                canvas.drawText(text, originX - textWidth - margin / 1.5f, height - (value - 5 * density), paint);
                paint.setAntiAlias(false);
                canvas.scale(1, -1, width / 2f, height / 2f);
            } else if ((i % smal) == 0) {
                paint.setStrokeWidth(density);
                canvas.drawLine(originX, value, originX - margin / 4, value, paint);
                if (step == 1) {
                    canvas.scale(1, -1, width / 2f, height / 2f);
                    paint.setAntiAlias(true);
                    canvas.drawText(text, originX - textWidth - margin / 1.5f, height - (value - 5 * density), paint);
                    paint.setAntiAlias(false);
                    canvas.scale(1, -1, width / 2f, height / 2f);
                }
            } else {
                paint.setStrokeWidth(density);
                canvas.drawLine(originX, value, originX - margin / 8, value, paint);
            }
        }
    }

    /**
     * Loads precipitation with snow as its companion for PACC, or a single series for PRATE, CSPD
     * and WHT, and draws a zero-based axis counted in tenths of a unit.
     */
    private void drawPrecipAxis(Canvas canvas) {
        //get values
        if (parameter.contentEquals("PACC")) {
            values = MainActivity.gribView.getValues("PACC", mode);
            secondaryValues = MainActivity.gribView.getValues("SNOW", mode);
        } else {
            values = MainActivity.gribView.getValues(parameter, mode);
            secondaryValues = null;
        }
        computeRange();
        if (maxValue == noValue) return;

        minValue = 0;
        // Scales the top to tenths and adds half a unit of headroom: a maximum of 2.3 becomes 23 +
        // 5 = 28, i.e. 2.8.
        maxValue = ((int) (maxValue * 10 + 5));

        // Cascading bands as in drawRangeAxis; with the 28 above the span is at most 30, so every
        // tenth gets a tick.
        int step = 20;
        if ((maxValue - minValue) <= 80) {
            step = 10;
        }
        if ((maxValue - minValue) <= 50) {
            step = 5;
        }
        if ((maxValue - minValue) <= 30) {
            step = 1;
        }

        for (int i = (int) minValue; i <= maxValue; i += step) {
            float value = originY + ((height - originY) - margin) * (i - minValue) / (maxValue - minValue);
            // Labels show i in whole units with one decimal, so tick 25 reads 2.5; String.format
            // follows the default locale.
            String text = String.format("%.01f", i / 10f);
            float textWidth = paint.measureText(text);
            // Whole units get long labelled ticks, and half units get medium ticks that are
            // labelled only when step is 1.
            if ((i % 10) == 0) {
                paint.setStrokeWidth(density * 2);
                canvas.drawLine(originX, value, originX - margin / 2, value, paint);
                canvas.scale(1, -1, width / 2f, height / 2f);
                paint.setAntiAlias(true);
                canvas.drawText(text, originX - textWidth - margin / 1.5f, height - (value - 5 * density), paint);
                paint.setAntiAlias(false);
                canvas.scale(1, -1, width / 2f, height / 2f);
            } else if ((i % 5) == 0) {
                paint.setStrokeWidth(density);
                canvas.drawLine(originX, value, originX - margin / 4, value, paint);
                if (step == 1) {
                    canvas.scale(1, -1, width / 2f, height / 2f);
                    paint.setAntiAlias(true);
                    canvas.drawText(text, originX - textWidth - margin / 1.5f, height - (value - 5 * density), paint);
                    paint.setAntiAlias(false);
                    canvas.scale(1, -1, width / 2f, height / 2f);
                }
            } else {
                paint.setStrokeWidth(density);
                canvas.drawLine(originX, value, originX - margin / 8, value, paint);
            }
        }
    }

    /**
     * Sets minValue and maxValue to the extremes of values and, except for PACC and PRATE, of
     * secondaryValues, skipping missing samples. Both stay at noValue when no valid sample exists,
     * which the axis routines test for. The == noValue checks let the first valid sample replace
     * the sentinel even when it is larger or smaller.
     */
    private void computeRange() {
        minValue = noValue;
        maxValue = noValue;
        if (values != null)
            for (float value : values) {
                if (value != noValue && (value < minValue || minValue == noValue)) {
                    minValue = value;
                }
                if (value != noValue && (value > maxValue || maxValue == noValue)) {
                    maxValue = value;
                }
            }
        // For the precipitation parameters the companion series is kept out of the range, so the
        // axis fits the primary amounts only.
        if (parameter.contentEquals("PACC") || parameter.contentEquals("PRATE"))
            return;

        if (secondaryValues != null)
            for (float value : secondaryValues) {
                if (value != noValue && (value < minValue || minValue == noValue)) {
                    minValue = value;
                }
                if (value != noValue && (value > maxValue || maxValue == noValue)) {
                    maxValue = value;
                }
            }
    }

    /**
     * Draws the wind series in two blues, with speed always the lighter one and gust the darker
     * one, whichever is primary. The primary uses the shared times. The companion, already loaded
     * by drawSpeedAxis, is drawn against its own times from gribView, so its samples may differ in
     * count or spacing.
     */
    private void drawWindSeries(Canvas canvas) {
        if (parameter.contentEquals("TWD")) {
            paint.setColor(Color.rgb(0, 180, 255));
            drawSeries(canvas, times, values);
        }
        if (parameter.contentEquals("TWS")) {
            paint.setColor(Color.rgb(0, 180, 255));
            drawSeries(canvas, times, values);
            paint.setColor(Color.rgb(0, 0, 255));
            secondaryTimes = MainActivity.gribView.getTimes(mode, "GUST");
            drawSeries(canvas, secondaryTimes, secondaryValues);
        }
        if (parameter.contentEquals("GUST")) {
            paint.setColor(Color.rgb(0, 0, 255));
            drawSeries(canvas, times, values);
            paint.setColor(Color.rgb(0, 180, 255));
            secondaryTimes = MainActivity.gribView.getTimes(mode, "TWS");
            drawSeries(canvas, secondaryTimes, secondaryValues);
        }
    }

    /**
     * This helper and the three below differ only in colour; each plots values against times with
     * the range left by the preceding axis call.
     */
    private void drawGraySeries(Canvas canvas) {
        paint.setColor(Color.rgb(178, 178, 178));
        drawSeries(canvas, times, values);
    }

    private void drawRedSeries(Canvas canvas) {
        paint.setColor(Color.rgb(255, 0, 0));
        drawSeries(canvas, times, values);
    }

    private void drawCyanSeries(Canvas canvas) {
        paint.setColor(Color.rgb(0, 255, 255));
        drawSeries(canvas, times, values);
    }

    private void drawCyanSeriesAlt(Canvas canvas) {
        paint.setColor(Color.rgb(0, 255, 255));
        drawSeries(canvas, times, values);
    }

    /**
     * Uses UTC when the activity's offset is 0 and the device zone otherwise, for both formats,
     * then redraws so the time labels and day boundaries move.
     */
    public final void updateTimeZone() {
        //set time format
        if (activity.timeZoneOffset == 0) {
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            timeFormat.setTimeZone(TimeZone.getDefault());
            dateFormat.setTimeZone(TimeZone.getDefault());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background rectangle is black at alpha 102 of 255.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        paint.setAlpha(102);
        paint.setTextSize(12 * density);
        paint.setFakeBoldText(true);
        paint.setDither(false);
        paint.setPathEffect(null);
        paint.setSubpixelText(true);

        if (!flatBackground)
            canvas.drawRect(bounds, paint);
        // flip vertically so the y axis grows upwards
        canvas.scale(1, -1, width / 2f, height / 2f);

        paint.setColor(Color.GREEN);
        paint.setAlpha(255);
        paint.setStrokeWidth(density);

        // The origin sits 2.5 margins from the left to leave room for axis labels and 2 margins
        // from the bottom for date labels, in flipped coordinates.
        originX = 2.5f * margin;
        originY = 2 * margin;
        // Both axes overhang the origin by half a margin.
        canvas.drawLine(originX - margin / 2, originY, width - margin, originY, paint);
        canvas.drawLine(originX, originY - margin / 2, originX, height - margin, paint);

        times = MainActivity.gribView.getTimes(mode, parameter);
        if (times != null) {
            double start = times[0];
            double end = times[times.length - 1];
            // A short tick marks every sample time.
            for (long time : times) {
                float value = (float) (originX + (width - originX - margin) * (time - start) / (end - start));
                paint.setStrokeWidth(density);
                canvas.drawLine(value, originY, value, originY - margin / 4, paint);
            }
            // Walks whole hours from the first sample's hour. time2 shifts each hour into the time
            // format's zone, and an hour whose shifted value is a multiple of 86400 is local
            // midnight, which gets a long tick and a date label. In a zone two hours ahead of UTC,
            // 22:00 UTC shifts to 00:00 and is marked. The start check drops the rounded-down hour
            // that falls before the first sample.
            for (long time = (long) start / 3600 * 3600; time < (long) end; time += 3600) {
                long time2 = time + timeFormat.getTimeZone().getOffset(time * 1000) / 1000;
                if ((time2 % 86400) == 0 && time >= start) {
                    float value = (float) (originX + (width - originX - margin) * (time - start) / (end - start));
                    paint.setStrokeWidth(density * 2);
                    canvas.drawLine(value, originY, value, originY - margin / 2, paint);
                    date.setTime(time * 1000);
                    String text = dateFormat.format(date);
                    float textWidth = paint.measureText(text);
                    canvas.scale(1, -1, width / 2f, height / 2f);
                    paint.setAntiAlias(true);
                    // The date label's baseline sits 12 dp plus three quarters of a margin below
                    // the x axis on screen, beneath the day tick.
                    canvas.drawText(text, value - textWidth / 2, height - (originY - margin / 2 - 12 * density - margin / 4), paint);
                    paint.setAntiAlias(false);
                    canvas.scale(1, -1, width / 2f, height / 2f);
                }
            }
        }

        // Each branch matches one parameter string, and its axis call runs first because it loads
        // values and sets the range that the series drawing reads. A parameter with no branch gets
        // only the time axis and the current-time marker.
        if (times != null && times.length > 0) {
            if (parameter.contentEquals("TWS") || parameter.contentEquals("GUST")) {
                drawSpeedAxis(canvas);
                drawWindSeries(canvas);
            }
            if (parameter.contentEquals("TWD")) {
                drawRangeAxis(canvas);
                drawWindSeries(canvas);
            }
            if (parameter.contentEquals("TEMP")) {
                drawRangeAxis(canvas);
                paint.setColor(Color.rgb(255, 255, 0));
                drawSeries(canvas, times, values);
            }
            // Pressure uses the speed axis, so its range is rounded to multiples of 5 with no
            // companion series.
            if (parameter.contentEquals("PMSL")) {
                drawSpeedAxis(canvas);
                paint.setColor(Color.rgb(0, 0, 255));
                drawSeries(canvas, times, values);
            }
            if (parameter.contentEquals("SNOW")) {
                drawRangeAxis(canvas);
                paint.setColor(Color.rgb(255, 255, 255));
                drawSeries(canvas, times, values);
            }
            if (parameter.contentEquals("PACC") || parameter.contentEquals("PRATE")) {
                drawPrecipAxis(canvas);

                //draw precipitation graph
                if (values != null && times != null) {
                    double start = times[0];
                    double end = times[times.length - 1];
                    int index = 0;
                    float x1 = 0;
                    float y1 = 0;
                    paint.setStrokeWidth(1f);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setDither(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setAntiAlias(false);
                    // Converts the axis top from tenths back to units to match the values.
                    maxValue = maxValue / 10;
                    // Each bar spans from the previous sample to this one at the previous sample's
                    // height. The first sample, and one after a missing sample, only records its
                    // position.
                    for (long time : times) {
                        if (index == values.length) continue;
                        float x = (float) (originX + (width - originX - margin) * (time - start) / (end - start));
                        float series = values[index];
                        float snow = 0;
                        // The companion sample at the same index picks the bar colours: below 50
                        // gives blue bars, 50 or more gives white bars with grey outlines. PRATE
                        // has no companion, so its snow stays 0 and its bars stay blue.
                        if (secondaryValues != null && index < secondaryValues.length)
                            snow = secondaryValues[index];

                        if (series == noValue) {
                            index++;
                            continue;
                        }
                        float y = originY + (((height - originY) - margin) * (series - minValue) / (maxValue - minValue));
                        // The same rectangle is filled and then outlined. Its colour follows the
                        // current sample's companion, while its height is the previous sample's.
                        if (index > 0 && values[index - 1] != noValue) {
                            if (snow < 50)
                                paint.setColor(Color.rgb(0, 180, 255));
                            else
                                paint.setColor(Color.rgb(255, 255, 255));
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(x1, originY, x, y1, paint);
                            paint.setStyle(Paint.Style.STROKE);
                            if (snow < 50)
                                paint.setColor(Color.rgb(0, 90, 127));
                            else
                                paint.setColor(Color.rgb(127, 127, 127));
                            canvas.drawRect(x1, originY, x, y1, paint);
                        }
                        x1 = x;
                        y1 = y;
                        index++;
                    }
                }
            }
            // CAPE builds its own zero-based axis inline. The top is rounded down to a multiple of
            // 5 plus 5, and the tick spacing comes from cascading bands on that top. A peak of
            // 1234 gives a top of 1235, which falls in the band under 2000: ticks every 100 and
            // labels every 200, up to 1200.
            if (parameter.contentEquals("CAPE")) {
                //get values
                values = MainActivity.gribView.getValues(parameter, mode);
                secondaryValues = null;
                computeRange();
                if (maxValue != noValue) {
                    minValue = 0;
                    maxValue = ((int) maxValue / 5) * 5 + 5;
                    int step = 5;
                    int main = 20;
                    int smal = 10;
                    if (maxValue < 8000) {
                        step = 400;
                        main = 800;
                        smal = 400;
                    }
                    if (maxValue < 4000) {
                        step = 200;
                        main = 400;
                        smal = 200;
                    }
                    if (maxValue < 2000) {
                        step = 100;
                        main = 200;
                        smal = 100;
                    }
                    if (maxValue < 800) {
                        step = 50;
                        main = 100;
                        smal = 50;
                    }
                    if (maxValue < 400) {
                        step = 25;
                        main = 50;
                        smal = 25;
                    }
                    if (maxValue < 200) {
                        step = 5;
                        main = 20;
                        smal = 10;
                    }

                    for (int i = (int) minValue; i <= maxValue; i += step) {
                        float value = originY + ((height - originY) - margin) * (i - minValue) / (maxValue - minValue);
                        String text = "" + i;
                        float textWidth = paint.measureText(text);
                        if ((i % main) == 0) {
                            paint.setStrokeWidth(density * 2);
                            canvas.drawLine(originX, value, originX - margin / 2, value, paint);
                            canvas.scale(1, -1, width / 2f, height / 2f);
                            paint.setAntiAlias(true);
                            canvas.drawText(text, originX - textWidth - margin / 1.5f, height - (value - 5 * density), paint);
                            paint.setAntiAlias(false);
                            canvas.scale(1, -1, width / 2f, height / 2f);
                        } else if ((i % smal) == 0) {
                            paint.setStrokeWidth(density);
                            canvas.drawLine(originX, value, originX - margin / 4, value, paint);
                            if (step == 1) {
                                canvas.scale(1, -1, width / 2f, height / 2f);
                                paint.setAntiAlias(true);
                                canvas.drawText(text, originX - textWidth - margin / 1.5f, height - (value - 5 * density), paint);
                                paint.setAntiAlias(false);
                                canvas.scale(1, -1, width / 2f, height / 2f);
                            }
                        } else {
                            paint.setStrokeWidth(density);
                            canvas.drawLine(originX, value, originX - margin / 8, value, paint);
                        }
                    }
                }
                drawRedSeries(canvas);
            }
            if (parameter.contentEquals("TCC")) {
                drawRangeAxis(canvas);
                drawGraySeries(canvas);
            }
            // Current speed and wave height reuse the tenths axis from drawPrecipAxis, and
            // drawSeries rescales its top back for them; the direction parameters use the fixed
            // 0..360 range axis.
            if (parameter.contentEquals("CSPD")) {
                drawPrecipAxis(canvas);
                drawCyanSeries(canvas);
            }
            if (parameter.contentEquals("CDIR")) {
                drawRangeAxis(canvas);
                drawCyanSeries(canvas);
            }
            if (parameter.contentEquals("WHT")) {
                drawPrecipAxis(canvas);
                drawCyanSeriesAlt(canvas);
            }
            if (parameter.contentEquals("WDIR")) {
                drawRangeAxis(canvas);
                drawCyanSeriesAlt(canvas);
            }
            // Wave period uses the data-driven range axis with no fixed bounds.
            if (parameter.contentEquals("WPER")) {
                drawRangeAxis(canvas);
                drawCyanSeriesAlt(canvas);
            }

            if (times != null) {
                long current = currentTime;
                long start = times[0];
                long end = times[times.length - 1];
                // The marker is clamped to the plotted span, but its label still shows the
                // unclamped currentTime.
                if (current > end) current = end;
                if (current < start) current = start;
                float value = (float) (originX + (width - originX - margin) * (current - start) / (end - start));
                paint.setStrokeWidth(density * 2);
                paint.setColor(Color.WHITE);
                paint.setPathEffect(dashEffect);
                path.reset();
                path.moveTo(value, originY);
                // The dashed line runs from the x axis to 2 dp below the top of the plot.
                path.lineTo(value, height - margin - 2 * density);
                canvas.drawPath(path, paint);
                date.setTime(currentTime * 1000);
                String text = timeFormat.format(date);
                float textWidth = paint.measureText(text);
                canvas.scale(1, -1, width / 2f, height / 2f);
                paint.setAntiAlias(true);
                paint.setPathEffect(null);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL);
                // On screen the label's baseline lands at margin - 2 dp from the top of the view,
                // just above the end of the dashed line.
                canvas.drawText(text, value - textWidth / 2, height - (height - margin + 2 * density), paint);
                paint.setAntiAlias(false);
                canvas.scale(1, -1, width / 2f, height / 2f);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While animating, the incoming measure specs are passed straight through. Otherwise the
        // height is recomputed from getMeteogramHeight on every measure, which is why
        // onAnimationFinished requests a layout.
        if (animating)
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        else
            setMeasuredDimension(widthMeasureSpec, getMeteogramHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // All drawing maths uses these cached sizes, and the background rectangle covers the whole
        // view.
        this.width = w;
        this.height = h;
        bounds = new RectF(0, 0, width, height);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event feeds the scale detector, and returning false leaves the event unconsumed.
        scaleDetector.onTouchEvent(event);
        return false;
    }

    void setCurrentTime(long currentTime) {
        // This does not invalidate, so the marker moves on the next redraw.
        this.currentTime = currentTime;
    }

    void setParameter(String parameter) {
        // The redraw makes onDraw refetch times and values for the new parameter.
        this.parameter = parameter;
        invalidate();
    }

    private final class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            // The span change in pixels is divided by 20, so spreading the fingers by 10 px adds
            // 0.5; the result is clamped to 1..2 and a layout is requested.
            float delta = (detector.getCurrentSpan() - detector.getPreviousSpan());
            zoomScale += delta / 20;
            if (zoomScale < 1) zoomScale = 1;
            if (zoomScale > 2) zoomScale = 2;
            requestLayout();
            return true;
        }
    }

    public final void collapse() {
        // The height is computed before the flag is set and handed to the animation, which runs
        // for 300 ms.
        int height = getMeteogramHeight();
        animating = true;
        Animation collapse = new MeteogramCollapseAnimation(this, height);
        collapse.setDuration(300);
        startAnimation(collapse);
    }

    public final void expand() {
        int height = getMeteogramHeight();
        // The layout height is set to 0 and the view made visible before the 300 ms animation
        // starts.
        getLayoutParams().height = 0;
        setVisibility(VISIBLE);
        animating = true;
        Animation expand = new ExpandAnimation(this, height);
        expand.setDuration(300);
        startAnimation(expand);
    }

    /**
     * End of a collapse or expand animation: the height comes from getMeteogramHeight again.
     */
    void onAnimationFinished() {
        animating = false;
        requestLayout();
    }

    /**
     * Takes half the gribView height less a dp allowance, capped at 200 dp. When that falls under
     * 120 dp and gribView is wider than tall, the full gribView height less the allowance is used
     * instead. At density 2 with gribView 600 tall and 1000 wide on a phone, 300 - 248 = 52 is
     * under 240, so 600 - 248 = 352 is returned. At 1000 tall and 600 wide, 500 - 248 = 252 is
     * returned.
     */
    int getMeteogramHeight() {
        // This local margin is in dp, unlike the pixel field it shadows: 116 on tablets and 124
        // otherwise.
        float margin = 116;
        if (!AppUtils.isTablet(getContext()))
            margin = 124;
        int height = (int) (MainActivity.gribView.getHeight() / 2.0f - density * margin);
        int limited = height < 200 * density ? height : (int) (200 * density);
        if (height < 120 * density && MainActivity.gribView.getHeight() < MainActivity.gribView.getWidth())
            return (int) (MainActivity.gribView.getHeight() - margin * density);
        return limited;
    }
}
