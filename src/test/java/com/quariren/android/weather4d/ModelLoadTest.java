/*
 * Checks how GribLoadStarter loads the current zone's models through the native controller. The
 * first test builds a two-message GRIB with the eccodes command-line tools and gives a zone one
 * model on that file and one on a file that does not exist. It then checks the run and dates read
 * back. The second test gives a zone many models behind a spy whose loads stall, and checks that
 * none ran on the main looper's thread. Both tests take the download dialog closing as the end of
 * loading.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loading a zone's models through the native stand-in (stubs/native), which reads the GRIB files with eccodes. */
@RunWith(RobolectricTestRunner.class)
public class ModelLoadTest {

    @Test
    public void eachModelTakesItsRunAndDatesFromItsGribAndAMissingFileLeavesThemUnset() throws Exception {
        // An installed app with no zone yet; the test plays the GL thread's part (Robolectric has no
        // EGL), which creates the native controller.
        MainScreen.resetProcess();
        // resetProcess comes first, so no zone list, map view or current zone from an earlier test
        // is left over.
        MainActivity main = MainScreen.installed();
        MainActivity.gribView.renderer.onSurfaceCreated(null, null);

        // A GRIB made with eccodes' tools from their sample: the 06 UTC run of 2024-03-01, valid at +0 h and +6 h.
        File grib = new File(main.getFilesDir(), "GRIBs/3000-GFS.grb");
        grib.getParentFile().mkdirs();
        // Each step is written to its own part file and then appended to the one .grb, so the file
        // holds two messages; CREATE lets the first append create it.
        for (String step : new String[] {"0", "6"}) {
            File part = new File(grib.getPath() + "." + step);
            // grib_set -s sets the keys on the sample template, with dataTime 600 in hhmm form for
            // the 06 run; -d 3 sets every data value to 3.
            run("grib_set", "-s", "shortName=10u,dataDate=20240301,dataTime=600,stepRange=" + step, "-d", "3",
                    samples() + "/regular_ll_sfc_grib2.tmpl", part.getPath());
            Files.write(grib.toPath(), Files.readAllBytes(part.toPath()), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        Zone zone = new Zone();
        zone.name = "Test";
        zone.baseName = "3000";
        Zone.Model gfs = zone.new Model();
        gfs.name = "GFS";
        // The path is only the file name, so the loader is expected to find it in the GRIBs folder
        // made above.
        gfs.path = grib.getName();
        zone.models.add(gfs);
        Zone.Model arpege = zone.new Model();
        arpege.name = "ARPEGE";
        // No file by this name is written, which gives the missing-file case.
        arpege.path = "3000-ARPEGE.grb";
        zone.models.add(arpege);
        MainActivity.currentZone = zone;

        new GribLoadStarter(main).run();
        assertTrue(MainScreen.runUntil(() -> !main.downloadDialog.isShowing(), 30000));

        // refDate and beginDate are equal because the first message is at step 0; endDate is 21600
        // s (6 h) later, from the second message; run is the data time's hour as two digits.
        assertEquals("1709272800", gfs.refDate);
        assertEquals("1709272800", gfs.beginDate);
        assertEquals("1709294400", gfs.endDate);
        assertEquals("06", gfs.run);
        // The missing file leaves ARPEGE's fields at null rather than at defaults.
        assertNull(arpege.refDate);
        assertNull(arpege.run);
    }

    @Test
    public void aZoneWithMoreModelsThanThePoolTakesLoadsNoneOnTheCallingThread() throws Exception {
        MainScreen.resetProcess();
        MainActivity main = MainScreen.installed();
        // Each load takes a while, so the pool's workers are busy while the loads are handed out.
        boolean[] loadedOnMain = new boolean[1];
        MainActivity.gribView = new MainScreen.MapViewSpy(main) {
            @Override
            public String jniLoadGrib(String filename, String cities, int id, long handle) {
                if (Looper.myLooper() == Looper.getMainLooper()) loadedOnMain[0] = true;
                // A 100 ms pause per load keeps the workers busy while the rest of the loads are
                // still being handed out.
                LockSupport.parkNanos(100000000);
                return super.jniLoadGrib(filename, cities, id, handle);
            }
        };
        Zone zone = new Zone();
        zone.name = "Test";
        zone.baseName = "3001";
        // Four times the processor count plus two: with 4 processors, that is 18 models.
        for (int i = 0; i < 4 * Runtime.getRuntime().availableProcessors() + 2; i++) {
            Zone.Model model = zone.new Model();
            model.name = "M" + i;
            model.path = "3001-M" + i + ".grb";
            zone.models.add(model);
        }
        MainActivity.currentZone = zone;

        new GribLoadStarter(main).run();
        assertTrue(MainScreen.runUntil(() -> !main.downloadDialog.isShowing(), 30000));
        // The flag is set if any load ran on the main looper's thread, whatever the loader does
        // once all its workers are busy.
        assertFalse(loadedOnMain[0]);
    }

    private static String samples() throws Exception {
        // codes_info -s prints the directory of eccodes' sample templates, read here from its
        // first line.
        Process p = new ProcessBuilder("codes_info", "-s").start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String dir = r.readLine().trim();
            p.waitFor();
            return dir;
        }
    }

    private static void run(String... command) throws Exception {
        // inheritIO shows the tool's output in the test log; a non-zero exit code fails the test.
        Process p = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, p.waitFor());
    }
}
