/*
 * Hosts a native weather and map renderer on an OpenGL ES 2 surface and turns Android touch,
 * pinch, pan, fling, tap and mouse-wheel input into calls on a native controller handle. Rendering
 * runs on demand. The UI thread requests frames, and the GL thread's Renderer draws them, acts on
 * full-screen requests stored in an atomic state, and can capture a snapshot that another thread
 * waits for on a lock. The same view also sends NMEA 0183 waypoint and steering sentences over TCP
 * or UDP. It downloads map tiles, storing 256x256 tiles as ETC1 textures and other images as PNG.
 */
package com.quariren.android.weather4d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector;
import com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector;
import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.RMBSentence;
import net.sf.marineapi.nmea.sentence.TalkerId;
import net.sf.marineapi.nmea.sentence.WPLSentence;
import net.sf.marineapi.nmea.util.DataStatus;
import net.sf.marineapi.nmea.util.Direction;
import net.sf.marineapi.nmea.util.Waypoint;

import org.apache.http.util.ByteArrayBuffer;

public class W4DJNIView extends GLSurfaceView {

    static {
        // The native library must be loaded before any jni method below is called, so it is loaded
        // once when the class initialises.
        System.loadLibrary("Weather4D");
        // Drawing stays off until the first onSurfaceChanged sets this, so onDrawFrame never calls
        // jniRender before a viewport exists.
        drawEnabled = false;
    }

    public W4DJNIView(Context context) {
        super(context);
        // Defaults are an opaque surface with at least a 16-bit depth buffer and an 8-bit stencil
        // buffer. Each constructor then switches to on-demand rendering and asks for a first
        // frame.
        initView(false, 16, 8);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    public W4DJNIView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        initView(translucent, depth, stencil);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    public W4DJNIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(false, 16, 8);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    public void play() {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Drops back to on-demand rendering and schedules a RenderResumeTask one second later.
     */
    public void pause() {
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // While pausePending is true, repeated pause calls queue no further task, so at most one
        // delayed task is pending from here.
        if(!pausePending) {
            pausePending = true;
            postDelayed(new RenderResumeTask(this), 1000);
        }
    }

    /**
     * Static, so the flag is shared by every instance of this view and by the class initialiser.
     */
    public static boolean drawEnabled;
    private float touchDownY;
    private float touchDownX;

    public void setDrawEnable(boolean enable) {
        drawEnabled = enable;
    }

    protected Activity activity;
    protected AssetManager assetManager;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Renderer renderer;

    private final Handler handler = new Handler();

    /**
     * Starts at 0. This view only reads it, passing it as the last argument of each per-controller
     * native call.
     */
    protected long nativeController = 0;

    public native long jniCreateGribController(AssetManager assetManager, final String fontFile, final String earthFile, final String santizedGribFile, final String originalGribFile, final float minLat, final float minLon,
                                               final int width, final int height, final float pixelsPerDegree, final long parent);
    public native long jniCreateGridController(AssetManager assetManager, final String fontFile, final String earthFile, final float minLat, final float minLon,
                                               final int width, final int height, final float pixelsPerDegree, final long parent);
    public native long jniCreateAreaController(AssetManager assetManager, final String fontFile, final String earthFile, final float minLat, final float minLon,
                                               final int width, final int height, final float pixelsPerDegree, final long parent);
    public native void jniDeleteController(final long nativeController);
    public native void jniSetViewport(final int width, final int height, final long nativeController);
    public native void jniRender(final long nativeController);
    public native void jniSetArea(double originRow, double originCol, double rowOffset, double colOffset, boolean force, long nativeHandle);
    public native void jniSetGrid(double originRow, double originCol, double rowOffset, double colOffset, float cellsize, boolean force, long nativeHandle);
    public native void jniSetGridStep(float newCellSize, long nativeHandle);
    public native void jniFitGrid(boolean fit, long nativeHandle);

    public native void jniSingleTapEvent(float screenX, float screenY, long nativeHandle);
    public native void jniDoubleTapEvent(float screenX, float screenY, long nativeHandle);
    public native void jniSpanEvent(float screenX, float screenY, float span, float previousSpan, long nativeHandle);
    public native void jniFlingEvent(float screenX, float screenY, float vx, float vy, long nativeHandle);
    public native void jniMoveEvent(float screenX, float screenY, float vx, float vy, long nativeHandle);
    public native void jniScrollEvent(float screenX, float screenY, float vx, long nativeHandle);
    public native void jniOnTouchUp(float screenX, float screenY, long nativeHandle);
    public native void jniOnTouchDownButton(float screenX, float screenY, long nativeHandle);
    public native void jniOnTouchUpButton(float screenX, float screenY, long nativeHandle);
    public native boolean jniOnTouchDown(float screenX, float screenY, long nativeHandle);
    public native boolean jniTestTouchOnButton(float screenX, float screenY, long nativeHandle);
    public native void jniOnScaleEnd(long nativeHandle);

    public native int jniUpdateMediaPaths(final String fontFile, final String earthFile, final long nativeHandle);
    public native void jniGoTo(int lat, int lon, int radar_heading, long nativeHandle);
    public native void jniUpdateGoto(double rb, double dtb, double xtd, double turns, long nativeHandle);
    public native void jniUpdateGpsLocation(double lat, double lon, long nativeHandle);
    public native void jniUpdateGpsData(double sog, double cog, double mgvar, double msvar, long nativeHandle);
    public native void jniUpdateOrientationData(double heading, double roll, double pitch, long nativeHandle);
    public native void jniUpdateAWindData(double direction, double velocity, long nativeHandle);
    public native void jniUpdateTWindData(double direction, double velocity, long nativeHandle);
    public native void jniUpdateBoatSpeed(double boatspeed, long nativeHandle);
    public native float[] jniGetTargetGribValues(String gfs_path, int time, long nativeHandle);
    public native String jniLoadGrib(String filename, String sanitizedFileName, int grib_id_offset, long nativeHandle);
    public native void jniSelectGrib(int selected, int index, long nativeHandle);
    public native String jniGetW4DContext(long nativeHandle);
    public native void  jniDeleteGribs(long nativeHandle);
    public native long[] jniGetGribTimeSeries(int controller_id, String key, long nativeHandle);
    public native boolean jniTimeIsNow(boolean is_now, long nativeHandle);
    public native int jniClearCache(long nativeHandle);
    public native void jniUpdateInstrumentValues(boolean recursive, long nativeHandle);
    public native boolean jniPutSetting(String key, String value, long nativeHandle);
    public native int jniGetScreenSelected(long nativeHandle);
    public native void jniEndRoute(long nativeHandle);
    public native void jniEndRouteEdit(long nativeHandle);
    public native int jniFillMapsCache(int zoom, long nativeHandle);
    public native void jniSetTarget(final int id, final double latitude, final double longitude, final boolean follows, final long nativeController);
    public native void jniSetScreenConfiguration(final int id, final long nativeController);
    public native void jniSetRoute(final double[] routeLatitudes, final double[] routeLongitudes, final int routeWaypointsCount, final long nativeController);
    public native void jniSetRouteToEdit(final double[] routeLatitudes, final double[] routeLongitudes, final int routeWaypointsCount, final double currentLatitude, final double currentLongitude, final boolean render, final long nativeController);

    /**
     * Factors applied to raw event coordinates before tap, down and button calls reach native
     * code. Move, fling, span and scroll calls pass the raw coordinates.
     */
    float scaleX = 1.0f;
    float scaleY = 1.0f;

    /**
     * Pinch handling. The scaling flag set here blocks panning in MoveListener while a pinch runs,
     * and the end call lets native code finish the zoom step.
     */
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Native code receives both spans, so it can derive the zoom ratio. For example, a
            // current span of 300 and a previous span of 250 give a ratio of 1.2.
            jniSpanEvent(detector.getFocusX(), detector.getFocusY(), detector.getCurrentSpan(), detector.getPreviousSpan(), nativeController);
            requestRender();
            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return super.onScaleBegin(detector);
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector){
            scaling = false;
            super.onScaleEnd(detector);
            jniOnScaleEnd(nativeController);
            requestRender();
        }
    }

    private final class TouchModeFilter extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate() {
            return true;
        }
    }

    /**
     * One-finger panning. onMoveBegin marks touchInProgress, which stays set until onTouchEvent
     * sees ACTION_UP.
     */
    private final class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            touchInProgress = true;
            return super.onMoveBegin(detector);
        }

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // A pan is forwarded only when no pinch is running, no button is held and no touches
            // are being skipped.
            if(!scaleDetector.isInProgress() && !buttonTouchActive && ignoreTouchCount == 0 && !scaling) {
                PointF pointF = detector.getFocusDelta();
                MotionEvent event = detector.getCurrentEvent();
                // The focus delta is negated before it is passed on. A finger moving 10 px right
                // and 5 px down gives -10 and -5.
                jniMoveEvent(event.getX(), event.getY(), -pointF.x, -pointF.y, nativeController);
                requestRender();
            }
            return true;
        }
    }

    /**
     * Taps and flings. onDown decides whether a touch belongs to an on-screen button or starts a
     * native touch, and the later callbacks release whichever state onDown set.
     */
    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent event) {
            // not supported
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Native hit test on scaled coordinates. The result decides which of the two branches
            // below runs.
            boolean isTouched = jniTestTouchOnButton(event.getX() * scaleX, event.getY() * scaleY, nativeController);

            // is this touch on a button?
            if(event.getPointerCount() == 1 && !scaleDetector.isInProgress() && (isTouched)) {
                // A button press vibrates for 20 ms and records the raw down position. The release
                // calls later scale that recorded position, not the position of the up event.
                buttonTouchActive = true;
                vibrator.vibrate(20);
                jniOnTouchDownButton(event.getX() * scaleX, event.getY() * scaleY, nativeController);
                requestRender();
                touchDownX = event.getX();
                touchDownY = event.getY();
            }

            // proper map move operation
            if(event.getPointerCount() == 1 && !scaleDetector.isInProgress() && !isTouched && !touchActive) {
                // Native code reports whether it accepted the touch. Only an accepted touch sets
                // touchActive, vibrates, and later gets a jniOnTouchUp.
                touchActive = jniOnTouchDown(event.getX() * scaleX, event.getY() * scaleY, nativeController);
                if(touchActive)
                    vibrator.vibrate(20);
                requestRender();
                touchDownX = event.getX();
                touchDownY = event.getY();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent eventDown, MotionEvent eventUp, float speedX, float speedY) {
            // A fling reaches native code only when at least one velocity component is not zero, in
            // any direction.
            if(!scaleDetector.isInProgress() && (speedX != 0 || speedY != 0) && !buttonTouchActive && !touchActive && ignoreTouchCount == 0) {
                jniFlingEvent(eventDown.getX(), eventDown.getY(), speedX, speedY, nativeController);
                requestRender();
            }
            // cancel the previous button operation
            if(buttonTouchActive) {
                // A fling ends the gesture, so any button press or native touch begun in onDown is
                // released here at its recorded down position.
                jniOnTouchUpButton(touchDownX * scaleX, touchDownY * scaleY, nativeController);
                requestRender();
                buttonTouchActive = false;
            }
            if(touchActive) {
                jniOnTouchUp(touchDownX * scaleX, touchDownY * scaleY, nativeController);
                requestRender();
                touchActive = false;
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Taps that land on a button, or arrive while a button is held, are not sent as map
            // double taps.
            boolean isTouched = jniTestTouchOnButton(event.getX() * scaleX, event.getY() * scaleY, nativeController);
            if(!scaleDetector.isInProgress() && !isTouched && !buttonTouchActive) {
                jniDoubleTapEvent(event.getX() * scaleX, event.getY() * scaleY, nativeController);
                requestRender();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Uses the confirmed single tap, so a double tap does not also produce two single-tap
            // events.
            boolean isTouched = jniTestTouchOnButton(event.getX() * scaleX, event.getY() * scaleY, nativeController);
            if(event.getPointerCount() == 1 && !scaleDetector.isInProgress() && !isTouched && !buttonTouchActive) {
                jniSingleTapEvent(event.getX() * scaleX, event.getY() * scaleY, nativeController);
                requestRender();
            }
            return true;
        }
    }

    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;
    private MoveGestureDetector panDetector;

    private GestureDetector gestureDetector;

    /**
     * Creates the gesture detectors fed by onTouchEvent and fetches the vibrator used on
     * touch-down. It then installs the EGL factories and the renderer, which must happen before
     * setRenderer starts the GL thread.
     */
    private void initView(boolean translucent, int depth, int stencil) {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        rotateDetector = new RotateGestureDetector(getContext(), new TouchModeFilter());
        panDetector = new MoveGestureDetector(getContext(), new MoveListener());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // The context factory must be set before setRenderer; setting it afterwards makes
        // GLSurfaceView throw.
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(new ConfigChooser(depth, stencil));

        renderer = new Renderer();
        setRenderer(renderer);
    }

    static String TAG = "W4DJNIView";

    private Object lock = new Object();

    protected Bitmap snapshot;

    /**
     * Reads the current framebuffer into a w*h int array, for example 1,920,000 ints for
     * 1600x1200. The result is returned as an ARGB_4444 bitmap. It must run on the GL thread that
     * owns the context.
     */
    public static Bitmap captureBitmap(int w, int h, GL10 gl) {
        int[] buf = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(buf);
        ib.position(0);
        gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        Bitmap bitmap = Bitmap.createBitmap(buf, w, h, Bitmap.Config.ARGB_4444);

        // The matrix swaps the red and blue channels and keeps green and alpha. This reorders RGBA
        // bytes read as ints into the channel order Bitmap expects.
        ColorMatrix ma = new ColorMatrix(new float[] { 0, 0, 1.0f, 0, 0, 0, 1.0f, 0, 0, 0, 1.0f, 0, 0, 0, 0, 0, 0, 0, 1.0f, 0 });
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(ma));
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Matrix matrix = new Matrix();
        // The image is flipped vertically because glReadPixels starts at the bottom-left row,
        // while bitmaps start at the top.
        matrix.preScale(1.0f, -1.0f);
        return Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), matrix, true);
    }

    Bitmap getBitmap() {
        return snapshot;
    }

    static void noOp() {
    }

    /**
     * Runs on the GL thread. Fields shared with the UI thread, such as sizeChanged,
     * snapshotPending and fullScreenState, are read and reset here.
     */
    final class Renderer implements GLSurfaceView.Renderer {
        final W4DJNIView view = W4DJNIView.this;

        public void onDrawFrame(GL10 gl) {
            // Applies a pending surface resize once, using viewWidth and viewHeight.
            if(sizeChanged) {
                sizeChanged = false;
                getHolder().setFixedSize(viewWidth, viewHeight);
            }

            // The state values are 0 for normal drawing, 1 for a full-screen-on request, 2 for a
            // full-screen-off request, and 3 for no drawing. After a request of 1 or 2, the state
            // goes back to 0 and the status-bar change is posted to the UI thread, because views
            // can only be changed there.
            int state = fullScreenState.get();
            if(state == 3) {
                setRenderMode(RENDERMODE_WHEN_DIRTY);
            } else if(state == 1) { // request for full screen on
                setRenderMode(RENDERMODE_WHEN_DIRTY);
                fullScreenState.set(0);
                activity.runOnUiThread(new HideStatusBarScheduler(this));
            } else if(state == 2) { // request for full screen off
                setRenderMode(RENDERMODE_WHEN_DIRTY);
                fullScreenState.set(0);
                activity.runOnUiThread(new ShowStatusBarScheduler(this));
            }
            else {              // normal drawing mode
                if (drawEnabled) {
                    jniRender(nativeController);
                    // A snapshot is taken just after a native render, so it holds the frame just
                    // drawn. notify then wakes a thread waiting on lock for getBitmap.
                    if(snapshotPending) {
                        snapshot = captureBitmap(W4DJNIView.this.getWidth(), W4DJNIView.this.getHeight(), gl);
                        snapshotPending = false;

                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                }
            }
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The native viewport is set before drawing is enabled, so the first jniRender sees
            // the new size.
            jniSetViewport(width, height, nativeController);
            drawEnabled = true;
            surfaceReady = true;
            requestRender();
            onSurfaceResized();
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            onRenderStart();
            // Wakes any thread waiting on this view's monitor for the surface to exist;
            // onRenderStart has already run by then.
            synchronized (W4DJNIView.this) {
                W4DJNIView.this.notify();
            }
        }
    }

    boolean pausePending = false;
    boolean sizeChanged = false;
    int viewWidth;
    int viewHeight;

    boolean touchInProgress = false;

    boolean scaling = false;

    /**
     * True while a pan is under way, up to ACTION_UP, or while a pinch is under way.
     */
    public boolean getTouchEventInProgress() {
        return touchInProgress || scaling;
    }

    protected void onRenderStart() {
        // may be overridden; called when the rendering surface has been created
    }

    protected void onSurfaceResized() {
    }

    /**
     * Queued with queueEvent, so the task runs on the rendering thread, in order after any GL
     * events already queued.
     */
    public final void releaseController() {
        queueEvent(new ControllerDeleteTask(this));
    }

    int ignoreTouchCount = 0; // number of touch events still to be ignored

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are processed only once the surface has a viewport and no touches are left to
        // skip.
        if(surfaceReady && ignoreTouchCount == 0) {
            // While a button is held, no detector sees the events, so no pan, pinch or tap can
            // start until the button is released.
            if(!buttonTouchActive) {
                scaleDetector.onTouchEvent(event);
                panDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
            }

            // in case we didn't get touch up
            int cmd = event.getAction();
            if(cmd == MotionEvent.ACTION_UP && buttonTouchActive) {
                jniOnTouchUpButton(touchDownX * scaleX, touchDownY * scaleY, nativeController);
                requestRender();
                buttonTouchActive = false;
            }

            // in case we didn't get touch up
            if(cmd == MotionEvent.ACTION_UP && touchActive) {
                jniOnTouchUp(touchDownX * scaleX, touchDownY * scaleY, nativeController);
                requestRender();
                touchActive = false;
            }

            // ACTION_UP always ends the pan state, even when the detectors did not report an end.
            if(cmd == MotionEvent.ACTION_UP) {
                touchInProgress = false;
            }
        }
        else {
            // Each event arriving while touches are skipped uses up one count. The count never
            // goes below 0. An event arriving before the surface is ready does not change the
            // count.
            if(ignoreTouchCount > 0) ignoreTouchCount--;
            return false;
        }
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    // Mouse-wheel scrolling is treated like a one-step zoom. One notch with
                    // AXIS_VSCROLL 1.0 is sent as 20, and jniOnScaleEnd then closes the step as a
                    // pinch would.
                    jniScrollEvent(event.getX(), event.getY(), 20 * event.getAxisValue(MotionEvent.AXIS_VSCROLL), nativeController);
                    jniOnScaleEnd(nativeController);
                    requestRender();
                    return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    private boolean buttonTouchActive = false;
    private boolean touchActive = false;

    private static final class ContextFactory implements EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            checkEglError("Before eglCreateContext", egl);
            // 0x3098 is EGL_CONTEXT_CLIENT_VERSION. The value 2 requests an OpenGL ES 2 context.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        // drains all pending EGL errors
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            String.format("%s: EGL error: 0x%x", prompt, error);
        }
    }

    private static final class ConfigChooser implements EGLConfigChooser {
        private static int samples = 4;
        /**
         * eglChooseConfig returns every config with at least 4 bits per colour channel; findConfig
         * then picks among them.
         */
        private static int[] configAttribs = new int[] {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            0x3040 /* EGL_RENDERABLE_TYPE */, samples,
            EGL10.EGL_NONE
        };

        public ConfigChooser(int depth, int stencil) {
            minDepth = depth;
            minStencil = stencil;
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] num_config = new int[1];
            // The first call passes a null array, so it only counts the matching configs. The
            // second call fills an array of that size.
            egl.eglChooseConfig(display, configAttribs, null, 0, num_config);
            int numConfigs = num_config[0];

            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configAttribs, configs, numConfigs,
                    num_config);
            return findConfig(egl, display, configs);
        }

        /**
         * Returns the first config that meets the minimum depth and stencil and has exactly 8/8/8
         * colour bits with no alpha. If there is none, it returns the first qualifying 8/8/8/8
         * config, and if there is none of those either, it returns null.
         */
        private EGLConfig findConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            EGLConfig fallback = null;
            for(EGLConfig config : configs) {
                int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
                int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
                // findConfigAttrib returns 0 when a query fails, so such a config passes only if
                // the minimum is 0.
                if ((d >= minDepth) && (s >= minStencil)) {
                    int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
                    int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
                    int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
                    int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
                    // the first RGBA8888 configuration is kept as fallback
                    if ((r == 8) && (g == 8) && (b == 8) && (a == 8) && fallback == null) {
                        fallback = config;
                    }
                    if ((r == redSize) && (g == greenSize)
                            && (b == blueSize) && (a == alphaSize)) {
                        return config;
                    }
                }
            }
            return fallback;
        }

        private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
            if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
                return value[0];
            }
            return 0;
        }

        protected int redSize = 8;
        protected int greenSize = 8;
        protected int blueSize = 8;
        /**
         * With alpha 0, an opaque RGB888 config is chosen before the RGBA8888 fallback.
         */
        protected int alphaSize = 0;
        protected int minDepth;
        protected int minStencil;

        private int[] value = new int[1];
    }

    /**
     * Sends an origin waypoint as a WPL sentence and steering data as an RMB sentence to the NMEA
     * output, and broadcasts each one as an intent. Nothing is sent when neither an NMEA TCP
     * socket nor an NMEA UDP socket exists. IO errors are printed and end the send.
     */
    public void sendGoto(double target_time, double target_speed, double target_bearing, double true_bearing, boolean is_route, double boatlat, double boatlon, double endlat, double endlon) {
        if(NMEA183Service.tcpSocket != null || NMEA183Service.udpSocket != null) {
            try {
                // TCP wins when both sockets exist, and addr is then computed but not used.
                boolean useTCP = (NMEA183Service.tcpSocket != null);
                PrintWriter out = null;
                // The PrintWriter auto-flushes only on println, so the print calls below need the
                // explicit flush at the end.
                if(useTCP) out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(NMEA183Service.tcpSocket.getOutputStream())), true);
                InetAddress addr = InetAddress.getByName(GlobalSettingsActivity.getValue("NMEAHost", "10.0.0.1"));
                // With simulation enabled and UDP in use, the sentences go to the broadcast
                // address from the settings instead of the configured host.
                if(GlobalSettingsActivity.getInt("SIMU_ENABLED")==1 && !useTCP) addr = InetAddress.getByName(GlobalSettingsActivity.getValue("NMEABroadcastAddress", "255.255.255.255"));  // broadcasting
                SentenceFactory sf = SentenceFactory.getInstance();

                // send the origin waypoint
                WPLSentence wp = (WPLSentence) sf.createParser(TalkerId.GP, "WPL");
                Waypoint w1 = new Waypoint("From", boatlat, boatlon);
                wp.setWaypoint(w1);
                String sentence = wp.toSentence() + "\r\n";
                if(useTCP) {
                    out.print(sentence);
                } else {
                    // UDP datagrams go to port 10110. Each datagram holds one sentence ending in
                    // CR LF.
                    NMEA183Service.udpSocket.send(new DatagramPacket(sentence.getBytes(), sentence.length(), addr, 10110));
                }
                // The in-app broadcast carries the sentence without the CR LF terminator.
                broadcastSentence(wp.toSentence());

                RMBSentence rmb = (RMBSentence) sf.createParser(TalkerId.GP, "RMB");
                rmb.setBearing(target_bearing);
                // The sign of true_bearing sets the steering side and its magnitude becomes the
                // cross-track error. For example, -3.5 gives an error of 3.5 with RIGHT.
                rmb.setCrossTrackError(Math.abs(true_bearing));
                rmb.setSteerTo(true_bearing>=0? Direction.LEFT : Direction.RIGHT);
                rmb.setRange(target_time);
                // The arrival status is ACTIVE only for a route goto and VOID otherwise.
                rmb.setArrivalStatus(is_route? DataStatus.ACTIVE : DataStatus.VOID);
                rmb.setStatus(DataStatus.ACTIVE);
                rmb.setVelocity(target_speed);
                Waypoint w2 = new Waypoint("GoTo", endlat, endlon);
                rmb.setDestination(w2);
                // This links the RMB to the "From" waypoint sent just before it in the WPL
                // sentence.
                rmb.setOriginId("From");
                sentence = rmb.toSentence() + "\r\n";
                if(useTCP) {
                    out.print(sentence);
                } else {
                    NMEA183Service.udpSocket.send(new DatagramPacket(sentence.getBytes(), sentence.length(), addr, 10110));
                }
                broadcastSentence(rmb.toSentence());
                if(useTCP) {
                    out.flush();
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void broadcastSentence(String sentence) {
        // Receivers filtering on the "NMEASentence" action get Type 1 and the raw sentence text.
        Intent i = new Intent("NMEASentence");
        i.putExtra("Type", 1);
        i.putExtra("Sentence", sentence);
        activity.sendBroadcast(i);
    }

    /**
     * Written on the UI thread by fullScreenOn/fullScreenOff and read and reset on the GL thread,
     * so it is atomic rather than a plain int.
     */
    public AtomicInteger fullScreenState = new AtomicInteger(0);

    public void fullScreenOn() {
        // A request is accepted only from state 0. A second request made before the renderer
        // handles the first one is dropped.
        if(fullScreenState.get() == 0) {
            fullScreenState.set(1);
            requestRender();
        }
    }

    public void fullScreenOff() {
        if(fullScreenState.get() == 0) {
            fullScreenState.set(2);
            requestRender();
        }
    }

    protected boolean snapshotPending = false;

    /**
     * Forwards cache progress to the UI thread through ProgressUpdateTask.
     */
    public void setCacheProgress(int progress, int size) {
        activity.runOnUiThread(new ProgressUpdateTask(this, progress, size));
    }

    private int pendingCount = 0;
    private long startTime = System.nanoTime();
    public boolean renderEnabled = false;
    public boolean surfaceReady = false;

    double targetLatitude;
    double targetLongitude;

    /**
     * The coordinates are stored before the task is posted, so TargetLocationTask can read them
     * from the fields on the UI thread.
     */
    public void updateTargetLocation(double latitude, double longitude) {
        targetLatitude = latitude;
        targetLongitude = longitude;
        activity.runOnUiThread(new TargetLocationTask(this));
    }

    private Vibrator vibrator;

	public static native void jniGenCities(String input, String output, double minlat, double maxlat, double minlon, double maxlon);

	/**
	 * Downloads one image into filename.tmp and converts it. A 256x256 tile decoded as RGB_565 is
	 * ETC1-encoded into filename, and an image of any other size is re-encoded as PNG into
	 * filename. A network error stops the download with an IOException.
	 */
	private void downloadImage(String urlString, final String filename, int authMode) throws IOException {
		// Returns silently when there is no network or when the MainActivity download flag is set.
		// In those cases no file is written and the maps menu animation is not started.
		if (!AppUtils.isNetworkConnected(activity) || ((MainActivity)activity).downloadDone) return;

		animateMapsMenuItem(true);

	    String tempfilepath = filename+".tmp";

        URL url = new URL(urlString);
        File file = new File(tempfilepath);
        file.getParentFile().mkdirs();

        final URLConnection ucon = url.openConnection();

        // Auth modes above 1 send a token header built from the account name. If building it
        // fails, the request continues without the header.
        if (authMode > 1) {
            try {
                ucon.setRequestProperty("Authorization", "Token " + DeviceIdentifier.md5(AppUtils.getGoogleAccountName(activity)));
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        InputStream is = ucon.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayBuffer baf = new ByteArrayBuffer(1024*4);

        int current = 0;
        try {
            // The whole response is read byte by byte into a growing buffer before anything is
            // written, so peak memory is the full image size.
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
        } finally {
            bis.close();
        }

        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(baf.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 decoding gives 2 bytes per pixel, which is the layout the ETC1 encoder below is
        // told to expect.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap b = BitmapFactory.decodeFile(tempfilepath, options);
        // A 512x512 image, for example, takes the PNG branch.
        if (b.getWidth() != 256 || b.getHeight() != 256) {  // if not standard map tile save as png
            FileOutputStream out = new FileOutputStream(filename);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            b.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            file.delete();
        }
        else {
            if (b.getConfig() == Bitmap.Config.RGB_565) {
                // For a 256x256 RGB_565 tile the buffer holds 131072 bytes. A direct buffer in
                // native order is used because ETC1.encodeImage works on direct buffers.
                ByteBuffer bb = ByteBuffer.allocateDirect(b.getByteCount()).order(ByteOrder.nativeOrder());
                b.copyPixelsToBuffer(bb);
                bb.position(0);

                int width = b.getWidth();
                int height = b.getHeight();
                // ETC1 packs each 4x4 block into 8 bytes, so a 256x256 tile encodes to 32768
                // bytes.
                ByteBuffer etcbuf = ByteBuffer.allocateDirect(ETC1.getEncodedDataSize(width, height)).order(ByteOrder.nativeOrder());
                // The pixel size is 2 and the stride is 2*width, matching the RGB_565 rows copied
                // above.
                ETC1.encodeImage(bb, width, height, 2, 2*width, etcbuf);
                ETC1Util.ETC1Texture t = new ETC1Util.ETC1Texture(width, height, etcbuf);

                FileOutputStream textureStream = new FileOutputStream(filename);
                FileChannel fic = textureStream.getChannel();
                // Only the raw ETC1 block data is written, with no texture header, so readers must
                // already know the tile is 256x256.
                fic.write(t.getData());
                fic.close();
                textureStream.close();

                file.delete();
            } else {
                file.renameTo(new File(filename));
            }
        }
		file.renameTo(new File(filename));
	}

	/**
	 * Builds a key that starts with "t" and adds one letter per zoom level, from the most
	 * significant bit down. The letters are q for row 0 and column 0, t for row 0 and column 1, r
	 * for row 1 and column 0, and s for row 1 and column 1. For example, row 2, column 1 at zoom 2
	 * gives "trt". Zoom 0 gives "t".
	 */
	private static String quadKey(int row, int col, int zoom)
	{
		// The mask starts at the highest bit used at this zoom, for example 4 at zoom 3, and moves
		// right one bit per level.
		int mask = 1 << (zoom - 1);
		String s_key = "t";
		while (zoom>0) {
			if ((row & mask) != 0) {
				if ((col & mask) != 0) s_key += "s";
				else s_key += "r";
			}
			else {
				if ((col & mask) != 0) s_key += "t";
				else s_key += "q";
			}
			mask >>= 1;
			zoom--;
		}
		return s_key;
	}

	/**
	 * Returns one digit character per level, from the most significant bit down. For example, row
	 * 2, column 1 at zoom 2 gives "12", and row 1, column 1 at zoom 1 gives "3".
	 */
	private static String encodeBits(int row, int col, int zoom)
	{
		int mask = 1 << (zoom - 1);
		String s_key = "";
		while (zoom>0) {
			// one digit per level: row bit adds 1, column bit adds 2
			int bit = 0x30;
			if (((row & mask) != 0)) ++bit;
			if (((col & mask) != 0)) bit += 2;
			mask >>= 1;
			--zoom;

			// 0x30 is the character '0', so the sum gives one of '0' to '3'.
			s_key += (char)bit;
		}
		return s_key;
	}

	// prefixes the key with folders made of its successive 6-character groups
	private static String splitPath(String keyin)
	{
		ArrayList<String> keyout = new ArrayList<String>();
		int len = keyin.length();
		
		int o=0;
		// Keeps only full 6-character groups. "tqrstqr" gives "tqrstq/tqrstqr", a 12-character key
		// gives two folders, and a key shorter than 6 characters is returned unchanged.
		for (o=0; ; o++) {
			if ((o+1)*6 > len) break;
			keyout.add(keyin.substring(o*6, 6+o*6));
		}
		
		String sk = "";
		for (int k=0; k<keyout.size(); k++) { 
			sk += keyout.get(k) + "/";  
		}
		sk += keyin;
		
		return sk;
	}

	/**
	 * Source 0 fetches a mask and an image tile. Source 1 fetches a tile addressed by encodeBits.
	 * Sources 2 to 14 fetch from the overlay service, under the name at that index, using a split
	 * quadKey path. Any other source does nothing. Files go under the app's tmp folder, named from
	 * the source name, zoom, row and column.
	 */
	public void downloadTile(int source, int zoom, int row, int col) {
		if ( source == 0 ) {
            String filesPath = activity.getFilesDir().getAbsolutePath();
            String mboxUri = "https://api.tiles.mapbox.com/v2/YOUR_MAP_ID/"+zoom+"/"+row+"/"+col+".png32";
            String maskUri = "http://maps.tileserver.example/mask/"+zoom+"/"+row+"/"+col+".png";

            String maskPath = filesPath + "/tmp/osm-"+zoom+"-"+row+"-"+col+".mask";
            String mboxPath = filesPath + "/tmp/osm-"+zoom+"-"+row+"-"+col+".img"; // for mapbox data
            // Both downloads share one try block, so a failure on the mask skips the image. All
            // exceptions are discarded without notice.
            try {
                downloadImage(maskUri, maskPath, 0);
                downloadImage(mboxUri, mboxPath, 0);
            } catch (Exception e) {
            }
		} else {
            final String filesPath = activity.getFilesDir().getAbsolutePath();
            // Index 0 ("osm") is only used by the source 0 branch, and index 1 ("bing") only by
            // the source 1 branch. Only indices 2 and above are used to build overlay service
            // URLs.
            final String[] names = {"osm", "bing", "noaa", "shom", "ukho", "ahs", "chs", "bsh", "linz", "sohma", "waveyline", "shn", "nlho", "nga", "brazil"};

            try {
                if (source == 1) {
                    String path = encodeBits(row, col, zoom);
                    String uri = "http://tiles.virtualearth.net/tiles/a"+path+".jpg?g=2440&shading=hill";
                    String fileName = filesPath + "/tmp/bing"+"-"+zoom+"-"+row+"-"+col+".ovl";
                    downloadImage(uri, fileName, 1);
                }

                if (source > 1 && source < names.length) {
                    String path = quadKey(row, col, zoom);
                    path = splitPath(path);
                    String uri = "https://cdn.geogarage.com/YOUR_CLIENT_ID/"+names[source]+"/"+path+".png";
                    String fileName = filesPath + "/tmp/"+names[source]+"-"+zoom+"-"+row+"-"+col+".ovl";
                    downloadImage(uri, fileName, source);
                }
            } catch (Exception e) {
            }
		}
	}

    /**
     * First cancels everything pending on the handler, including an earlier delayed stop. A spin
     * request then runs at once on the UI thread, while a stop is delayed by 333 ms, so a new spin
     * arriving within that time cancels the stop.
     */
    public void animateMapsMenuItem(final boolean spin) {
        handler.removeCallbacksAndMessages(null);
        if(spin) {
            activity.runOnUiThread(new MenuAnimationTask(this, spin));
        } else handler.postDelayed(new MenuAnimationPoster(this, spin), 333);
    }
}
