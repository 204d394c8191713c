package com.quariren.android.weather4d;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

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
}
