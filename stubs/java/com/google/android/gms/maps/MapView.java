/*
 * Draws the GoogleMap's lines and markers and turns a one-finger drag into GoogleMap.pan and a tap
 * into GoogleMap.tap; unlike the real MapView, which also zooms on pinch and double tap, this stub
 * has no zoom gesture.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Stand-in for the Google Maps MapView (play-services-maps, not served by Maven Central), a plain
 * stand-in for the map renderer: it draws no tiles, only the map's lines and markers (with the
 * title of an open info window) over a plain sea colour. A tap goes to GoogleMap.tap, a drag pans
 * the camera. The camera is kept across onSaveInstanceState/onCreate; the other lifecycle calls
 * have nothing to do here.
 */
public class MapView extends FrameLayout {
    private static final String CAMERA_KEY = "com.google.android.gms.maps.camera";

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_KEY);
        if (camera != null) {
            map.target = new LatLng(camera[0], camera[1]);
            map.zoom = (float) camera[2];
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDoubleArray(CAMERA_KEY, new double[] {map.target.latitude, map.target.longitude, map.zoom});
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * Always returns the same map here, while the real getMap can return null when the map cannot
     * be made.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (dragging || Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    map.pan(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(0xFFAAD3DF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF000000);
        for (PolylineOptions line : map.polylines) {
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                PointF a = map.toScreen(points.get(i - 1));
                PointF b = map.toScreen(points.get(i));
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14 * density);
        for (Marker marker : map.markers) {
            PointF p = map.toScreen(marker.getPosition());
            paint.setColor(0xFFD32F2F);
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                float w = paint.measureText(marker.getTitle());
                paint.setColor(0xFFFFFFFF);
                canvas.drawRect(p.x - w / 2 - 4 * density, p.y - 34 * density, p.x + w / 2 + 4 * density, p.y - 12 * density, paint);
                paint.setColor(0xFF000000);
                canvas.drawText(marker.getTitle(), p.x - w / 2, p.y - 18 * density, paint);
            }
        }
        super.onDraw(canvas);
    }
}
