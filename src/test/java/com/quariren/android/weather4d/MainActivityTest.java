package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start and the zone jobs, through MainActivity as it joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartInstallsTheBundledDataAndRestarts() throws Exception {
        MainScreen.resetProcess();
        // An expansion file whose entry's folders have no entries of their own.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.quariren.android.weather4d/main.1.com.quariren.android.weather4d.obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("Maps/extra/chart.txt"));
            zip.write("chart".getBytes());
        }
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(MainScreen.runUntil(first::isFinishing, 30000));
        File files = first.getFilesDir();
        assertTrue(new File(files, "zones.json").exists());
        assertTrue(new File(files, "GRIBs/1705276800000-GFS.grb").exists());
        assertTrue(new File(files, "world.txt").exists());
        assertTrue(new File(files, "Maps/extra/chart.txt").exists());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(first).getBoolean("installed3", false));
        Intent restart = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void aFlingInAnyDirectionReachesTheMap() throws Exception {
        MainActivity main = MainScreen.installed();
        List<float[]> flings = new ArrayList<float[]>();
        MainScreen.MapViewSpy map = new MainScreen.MapViewSpy(main) {
            @Override
            public void jniFlingEvent(float x, float y, float vx, float vy, long handle) {
                flings.add(new float[] { vx, vy });
            }
        };
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 400, 0);
        MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 400, 200, 0);
        // Up and to the left, then down and to the right.
        map.new GestureListener().onFling(down, up, -2000, -2000);
        map.new GestureListener().onFling(up, down, 2000, 2000);
        assertEquals(2, flings.size());
        assertEquals(-2000, flings.get(0)[0], 0);
    }

    @Test
    public void selectingAZoneLoadsItsGribFiles() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        Zone zone = Zones.getZones(main).getZoneAtIndex(0);
        Zone.Model gfs = zone.models.get(0);
        gfs.run = null;
        main.model1Text.setText("");
        ListView list = main.zoneListFragment.mListview;
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(MainScreen.runUntil(() -> main.model1Text.getText().length() > 0, 30000));
        // The bundled GRIB is the 00 UTC run of 2024-01-15.
        assertEquals("GFS 00Z  \u25bc", main.model1Text.getText().toString());
        assertEquals("1705276800", gfs.refDate);
        assertEquals(zone, MainActivity.getCurrentZone());
        // The HUD shows the loaded forecast at its time nearest to now (2024-01-16 00 UTC) and, from the
        // next frame, its values at the middle of the zone (50N 2W, the grid runs 354..2 E).
        assertTrue(MainScreen.runUntil(() -> !main.downloadDialog.isShowing(), 30000));
        MainActivity.gribView.renderer.onDrawFrame(null);
        assertTrue(MainScreen.runUntil(() -> "1000.0 hPa".equals(main.screen1Values.get("PMSL").getText()), 5000));
        assertEquals("00:00", main.clockText.getText().toString());
    }

    @Test
    public void refreshingAZoneDownloadsItsGribsFromTheServerAndLoadsThem() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        Zone.Model gfs = MainActivity.currentZone.models.get(0);
        ListView list = main.zoneListFragment.mListview;
        list.getAdapter().getView(0, null, list).findViewById(R.id.zone_item_refresh).performClick();
        // The bundled run is old: the server's current cycle is downloaded and loaded.
        assertTrue(MainScreen.runUntil(() -> !"1705276800".equals(gfs.refDate), 60000));
        assertTrue(Long.parseLong(gfs.refDate) > System.currentTimeMillis() / 1000 - 2 * 86400);
        assertTrue(MainScreen.runUntil(() -> main.model1Text.getText().toString().equals("GFS " + gfs.run + "Z  \u25bc"), 30000));
    }

    /** A copy of the current zone, named Biscay, added to the zone list. */
    private static Zone addBiscay(ZoneListFragment zones) {
        Zone biscay = new Gson().fromJson(MainActivity.currentZone.toJson(), Zone.class);
        biscay.name = "Biscay";
        zones.addZone(biscay);
        return biscay;
    }

    @Test
    public void theCurrentZoneKeepsItsHighlightAsOthersAreDraggedOrDeletedAndADeletedZoneLosesItsFiles() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        ZoneListFragment zones = main.zoneListFragment;
        Zone home = MainActivity.currentZone;
        Zone biscay = addBiscay(zones);
        ListView list = zones.mListview;
        list.performItemClick(null, 1, 1);
        assertTrue(MainScreen.runUntil(() -> MainActivity.currentZone == biscay && !main.downloadDialog.isShowing(), 30000));
        // In the sliding menu, the other zone is dragged by its handle below the current one, then
        // back above it: each order is saved and the highlight stays on the current zone.
        shadowOf(main).clickMenuItem(R.id.ic_action_zones);
        MainScreen.idle(50);
        MainScreen.drag(list, R.id.zone_item_container, 0, 1);
        assertEquals(biscay, Zones.getZones(main).getZoneAtIndex(0));
        assertEquals(0, zones.getSelectedIndex());
        String json = MainScreen.zonesJson(main);
        assertTrue(json.indexOf("\"Biscay\"") < json.indexOf("\"" + home.name + "\""));
        MainScreen.drag(list, R.id.zone_item_container, 1, 0);
        assertEquals(home, Zones.getZones(main).getZoneAtIndex(0));
        assertEquals(1, zones.getSelectedIndex());
        json = MainScreen.zonesJson(main);
        assertTrue(json.indexOf("\"Biscay\"") > json.indexOf("\"" + home.name + "\""));

        // In edit mode, the other zone's delete icon, confirmed, removes it and its GRIB file (the
        // copy's too); the highlight moves up with the current zone.
        File grib = new File(main.getFilesDir(), "GRIBs/" + home.models.get(0).path);
        assertTrue(grib.exists());
        zones.mEditButton.setChecked(true);
        list.getAdapter().getView(0, null, list).findViewById(R.id.zone_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(MainScreen.runUntil(() -> !grib.exists(), 5000));
        assertFalse(MainScreen.zonesJson(main).contains("\"" + home.name + "\""));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, zones.getSelectedIndex());
    }

    @Test
    public void aReusedZoneRowNamesTheZoneItDeletesAndATapJustBeforeLeavingTheListIsDropped() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        ZoneListFragment zones = main.zoneListFragment;
        Zone home = MainActivity.currentZone;
        Zone biscay = addBiscay(zones);
        ListView list = zones.mListview;
        // In edit mode the rows are dragged: the first row now shows Biscay and its delete asks for it.
        shadowOf(main).clickMenuItem(R.id.ic_action_zones);
        zones.mEditButton.setChecked(true);
        MainScreen.idle(50);
        MainScreen.drag(list, R.id.zone_item_container, 0, 1);
        assertEquals(biscay, Zones.getZones(main).getZoneAtIndex(0));
        list.getChildAt(0).findViewById(R.id.zone_item_delete).performClick();
        assertEquals(main.getString(R.string.delete_zone) + " \"Biscay\"",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A zone tapped as the list goes away is not selected once the list is gone.
        zones.mEditButton.setChecked(false);
        list.performItemClick(null, 0, 0);
        main.getFragmentManager().beginTransaction().remove(zones).commit();
        main.getFragmentManager().executePendingTransactions();
        MainScreen.idle(1000);
        assertEquals(home, MainActivity.currentZone);
    }

    @Test
    public void aZoneEditedInTheZoneEditorIsStoredAndListed() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        main.onEditZone(MainActivity.currentZone, 0);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        ZoneEditorActivity editor = Robolectric.buildActivity(ZoneEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.zone_editor_name)).setText("Biscay");
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        String json = MainScreen.zonesJson(main);
        assertTrue(json.contains("\"Biscay\""));
        assertTrue(json.contains("1705276800000"));
        ListView list = main.zoneListFragment.mListview;
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.zone_item_name);
        assertEquals("Biscay", name.getText().toString());
    }
}
