/*
 * Runs GribDownloader twice on a small GFS zone against the local servers. The first run is dated
 * this hour, so no file is fetched. The second is three days old, so a file starting with "GRIB"
 * is saved and the model's url is set to the GribServ request. The ready list collects each zone
 * that the downloader reports finished; awaitReady waits for it to reach a count.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Needs the local servers of stubs/servers (stubs/run.sh). */
@RunWith(RobolectricTestRunner.class)
public class GribDownloaderTest {

    @Test
    public void currentRunIsSkippedAndNewCycleIsDownloaded() throws Exception {
        MainActivity activity = MainScreen.installed();
        // The GRIBs folder is created first so the download has a place to write the file.
        new File(activity.getFilesDir(), "GRIBs").mkdirs();
        Zone zone = new Zone();
        zone.name = "Test";
        zone.baseName = "1000";
        zone.latMin = 40;
        zone.latMax = 42;
        zone.lonMin = 2;
        zone.lonMax = 5;
        Zone.Model gfs = zone.new Model();
        gfs.name = "GFS";
        gfs.timespan = 24;
        gfs.timeStep = 180;
        gfs.gridStep = 1;
        gfs.params.add("UGRD VGRD");
        zone.models.add(gfs);
        List<Zone> ready = new ArrayList<Zone>();
        // Every finished startDownload adds the zone to ready, whether or not anything was
        // fetched.
        GribDownloader downloader = new GribDownloader(activity, ready::add);
        // The expected name is built from the zone's baseName and the model's name.
        File grib = new File(activity.getFilesDir(), "GRIBs/1000-GFS.grb");

        // The loaded run is from this hour: no status-page cycle is newer, so nothing is fetched.
        gfs.refDate = String.valueOf(System.currentTimeMillis() / 1000);
        downloader.startDownload(zone, MainActivity.gribView, false, false);
        awaitReady(ready, 1);
        assertFalse(grib.exists());

        // A run from three days ago is older than the current cycle: the zone's GRIB is downloaded.
        gfs.refDate = String.valueOf(System.currentTimeMillis() / 1000 - 3 * 86400);
        downloader.startDownload(zone, MainActivity.gribView, false, false);
        awaitReady(ready, 2);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(grib)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("GRIB", new String(head, "US-ASCII"));
        assertTrue(gfs.url.startsWith("https://grib2.maritime-service.example/GribServ?"));
        assertTrue(gfs.url, gfs.url.contains("&Version=1.0-1&"));
    }

    private static void awaitReady(List<Zone> ready, int count) throws InterruptedException {
        MainScreen.runUntil(() -> ready.size() >= count, 60000);
        // The exact count is asserted after the wait, so an extra callback from either download
        // also fails the test.
        assertEquals(count, ready.size());
    }
}
