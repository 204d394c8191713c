package com.quariren.android.weather4d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part for MainActivity under Robolectric: the first start (which installs the
 * bundled data and restarts), then the GL thread's part, which Robolectric has no EGL for.
 */
final class MainScreen {

    private MainScreen() {
    }

    /** Runs the main looper until done holds, for at most timeoutMs of real time. */
    static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return true;
    }

    /** Runs the main looper for ms of real time. */
    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        runUntil(() -> System.currentTimeMillis() > end, ms + 1000);
    }

    /** Process-wide state that a new process would not have (zone list, map view, current zone). */
    static void resetProcess() throws Exception {
        Field zones = Zones.class.getDeclaredField("zingletonZones");
        zones.setAccessible(true);
        zones.set(null, null);
        MainActivity.gribView = null;
        MainActivity.currentZone = null;
    }

    /**
     * Starts the app as on a new device: the first start installs and restarts; the restarted
     * activity gets its GL surface and loads its current zone.
     */
    static MainActivity start() throws Exception {
        MainActivity main = install();
        createSurface(main);
        return main;
    }

    /** start() with the zone's automatic download off, so that only the test's own action downloads. */
    static MainActivity startWithoutAutoDownload() throws Exception {
        MainActivity main = installWithoutAutoDownload();
        createSurface(main);
        return main;
    }

    /** install() with the zone's automatic download off. */
    static MainActivity installWithoutAutoDownload() throws Exception {
        MainActivity main = install();
        main.putSetting("AutoDownload", "0");
        return main;
    }

    /** An app installed before: MainActivity created without the first start's install and restart. */
    static MainActivity installed() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("installed3", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The first start, which installs the bundled data; returns the restarted activity. */
    static MainActivity install() throws Exception {
        resetProcess();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!runUntil(first::isFinishing, 30000)) throw new AssertionError("first start did not restart");
        Intent restart = shadowOf(first).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    /** The GL thread's part: surface created (once GribWaitThread waits on it), then sized and drawn. */
    static void createSurface(MainActivity main) throws Exception {
        if (!runUntil(() -> gribWaitThreadWaits(main), 10000)) throw new AssertionError("GribWaitThread not waiting");
        W4DJNIView.Renderer renderer = MainActivity.gribView.renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 800);
        renderer.onDrawFrame(null);
        // ZoneFragmentInitTask loads the zone state: wait until the zone's models are loaded.
        if (!runUntil(() -> main.downloadDialog != null && !main.downloadDialog.isShowing(), 60000))
            throw new AssertionError("the current zone did not load");
    }

    private static boolean gribWaitThreadWaits(MainActivity main) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof GribWaitThread && ((GribWaitThread) t).activity == main
                    && t.getState() == Thread.State.WAITING) return true;
        }
        return false;
    }

    /** Drags row from of a list by its handle onto row to. */
    static void drag(ListView list, int handle, int from, int to) throws InterruptedException {
        View row = list.getChildAt(from - list.getFirstVisiblePosition());
        slide(row.findViewById(handle), 0, list.getChildAt(to - list.getFirstVisiblePosition()).getTop() - row.getTop());
    }

    /** Presses the middle of a view, moves the finger by dx, dy in four steps and lifts it, through touch events on its window. */
    static void slide(View view, float dx, float dy) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 4) / 4f;
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action,
                    at[0] + view.getWidth() / 2f + f * dx, at[1] + view.getHeight() / 2f + f * dy, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle(50);
    }

    /** Adds a saved location at 50N 2W to the current zone and picks it as the target from the action bar. */
    static void targetMidChannel(MainActivity main) throws InterruptedException {
        Zone.Location place = MainActivity.currentZone.new Location();
        place.name = "Mid-Channel";
        place.latitude = 50;
        place.longitude = -2;
        MainActivity.currentZone.locations.add(place);
        shadowOf(main).clickMenuItem(R.id.ic_action_target);
        ListView locations = (ListView) main.activeTool.popupWindow.getContentView().findViewById(R.id.locations_list_listView);
        shadowOf(locations).populateItems();
        locations.performItemClick(locations.getChildAt(0), 0, 0);
        assertTrue(runUntil(() -> MainActivity.gribView.targetLatitude == 50, 5000));
    }

    /** Opens the global settings from the main menu (the activity started for a result). */
    static GlobalSettingsActivity openGlobalSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.ic_action_settings);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GlobalSettingsActivity.class, intent).setup().get();
    }

    /** Opens the global settings' navigation page. */
    static GlobalSettingsActivity openNavigationSettings(MainActivity main) throws InterruptedException {
        GlobalSettingsActivity settings = openGlobalSettings(main);
        settings.findViewById(R.id.navigation_settings).performClick();
        idle(50);
        return settings;
    }

    /** The stored zones.json. */
    static String zonesJson(Context context) throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), "zones.json").toPath()), "UTF-8");
    }

    /** Makes the map view from now on a spy with its own engine controller. */
    static MapViewSpy spyOnMapView(Activity main) {
        MapViewSpy spy = new MapViewSpy(main);
        MainActivity.gribView = spy;
        return spy;
    }

    /** A map view that records what reaches the engine: the settings and fixes (handed on to it), and the NMEA instruments' values. */
    static class MapViewSpy extends GribViewController {
        final HashMap<String, String> sent = new HashMap<String, String>();
        final HashMap<String, double[]> got = new HashMap<String, double[]>();

        MapViewSpy(Activity activity) {
            super(activity, activity.getApplication());
            onRenderStart();
        }

        @Override
        public boolean jniPutSetting(String key, String value, long handle) {
            sent.put(key, value);
            return super.jniPutSetting(key, value, handle);
        }

        @Override
        public void jniUpdateGpsLocation(double lat, double lon, long h) {
            got.put("position", new double[] { lat, lon });
        }

        @Override
        public void jniUpdateGpsData(double lat, double lon, double speed, double course, long h) {
            got.put("gps", new double[] { lat, lon, speed, course });
            super.jniUpdateGpsData(lat, lon, speed, course, h);
        }

        @Override
        public void jniUpdateOrientationData(double heading, double a, double b, long h) {
            got.put("heading", new double[] { heading });
        }

        @Override
        public void jniUpdateAWindData(double angle, double speed, long h) {
            got.put("wind", new double[] { angle, speed });
        }

        @Override
        public void jniUpdateBoatSpeed(double speed, long h) {
            got.put("waterSpeed", new double[] { speed });
        }

        @Override
        public void jniUpdateGoto(double fromLat, double fromLon, double toLat, double toLon, long h) {
            got.put("goto", new double[] { fromLat, fromLon, toLat, toLon });
        }
    }
}
