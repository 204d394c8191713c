/*
 * Round-trips zones.json: a zone with one model is put as the only entry of the shared list,
 * saved, and then read back by a fresh Zones. The test checks that names, coordinates, the grid
 * step, params and time steps survive. A second test blocks the temporary file that save writes to
 * by placing a non-empty folder at its path, and expects the first log entry under the Zones tag
 * to be an error.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** zones.json: what Zones.save writes, a new Zones loads back. */
@RunWith(RobolectricTestRunner.class)
public class ZonesTest {

    @Test
    public void savedZonesLoadBack() {
        Context context = RuntimeEnvironment.getApplication();
        new Zones(context); // points the shared context at this test's files
        Zone zone = new Zone();
        zone.name = "Med";
        zone.latMin = 36.5;
        zone.lonMax = -5.25;
        Zone.Model model = zone.new Model();
        model.name = "GFS";
        model.gridStep = 0.5f;
        model.params.add("UV");
        model.timeSteps.add(3);
        zone.addModel(model);
        // getZones returns the list that save writes, so clearing it and adding the zone here
        // changes what is saved.
        ArrayList<Zone> zones = Zones.getZones(context).getZones();
        zones.clear();
        zones.add(zone);
        Zones.save();

        // A new Zones built from the same context must read the saved file back into a list of one
        // zone.
        ArrayList<Zone> loaded = new Zones(context).getZones();
        assertEquals(1, loaded.size());
        Zone back = loaded.get(0);
        assertEquals("Med", back.name);
        assertEquals(36.5, back.latMin, 0);
        assertEquals(-5.25, back.lonMax, 0);
        assertEquals(1, back.models.size());
        assertEquals("GFS", back.models.get(0).name);
        assertEquals(0.5f, back.models.get(0).gridStep, 0);
        assertEquals("[UV]", back.models.get(0).params.toString());
        assertEquals("[3]", back.models.get(0).timeSteps.toString());
    }

    @Test
    public void failedSaveIsLogged() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new Zones(context);
        Zones.getZones(context);
        // The temp file cannot be written: a folder with content holds its name
        File tmp = new File(context.getFilesDir(), "tmp_zones.json");
        // The folder is made under the temporary file's exact name, and the file added next keeps
        // it from being empty.
        tmp.mkdirs();
        new File(tmp, "x").createNewFile();
        Zones.save();
        // Save must not throw: the failure shows only as the first log entry under the tag Zones,
        // at ERROR level.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Zones").get(0).type);
    }
}
