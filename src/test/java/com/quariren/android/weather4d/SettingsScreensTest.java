/*
 * Drives the settings screens of an installed MainActivity under Robolectric and checks each
 * change in two places: in the values a spied map view receives at once, and in the HashMap files
 * written with Java serialization. The static helpers run the main looper, pick an item from the
 * dialog a row opens, and read a settings file back. Each test runs the looper three seconds ahead
 * before reading a file, so that the delayed save has landed. Zone pages write per-zone files
 * under GRIBs, the global page writes GlobalSettings.ser and the default page writes
 * DefaultSettings.ser.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.HashMap;

/** Global settings, zone display settings, default settings and notifications, each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The activity under test, installed again before each test by setUp.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = MainScreen.installWithoutAutoDownload();
    }

    /**
     * Runs the main looper's queued and delayed tasks that fall due within the given seconds.
     * idle(0) runs only the tasks already due; idle(3) also reaches the saves that the file checks
     * below wait for.
     */
    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Clicks a settings row that opens a list dialog, then clicks the item at the given index in
     * the latest alert dialog. It then runs what that click posted to the looper, so the new value
     * has reached the screen and the map before the caller asserts.
     */
    static void choose(Activity activity, int rowId, int item) {
        activity.findViewById(rowId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(0);
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, String> read(File file) throws Exception {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        HashMap<String, String> map = (HashMap<String, String>) in.readObject();
        in.close();
        return map;
    }

    @Test
    public void globalUnitIsSavedAndSentToMap() throws Exception {
        // The spy is put in place before the change, so the value sent to the map can be checked
        // at once, before any idling.
        MainScreen.MapViewSpy mapView = MainScreen.spyOnMapView(main);
        GlobalSettingsActivity settings = MainScreen.openGlobalSettings(main);
        // Item 2 of the wind-unit list; the assertions expect the chosen index, stored as the
        // string "2".
        choose(settings, R.id.wind_unit, 2);

        assertEquals("2", mapView.sent.get("WindUnit"));
        // The file is read only after three seconds of looper time, which lets the save run first.
        idle(3);
        assertEquals("2", read(new File(main.getFilesDir(), "GlobalSettings.ser")).get("WindUnit"));
    }

    @Test
    public void zoneWindSettingReachesMapAndZone() throws Exception {
        // The GL surface's creation adds the zone settings page to the sliding menu
        MainScreen.createSurface(main);
        MainScreen.MapViewSpy mapView = MainScreen.spyOnMapView(main);
        // Opens the wind page of the zone settings in the sliding menu before its display mode is
        // chosen.
        main.findViewById(R.id.wind_settings).performClick();
        idle(0);
        choose(main, R.id.display_mode, 0);

        assertEquals("0", mapView.sent.get("WindDisplayMode"));
        idle(3);
        // Zone settings are saved per zone, in a file named after the current zone's baseName
        // under GRIBs.
        assertEquals("0", read(new File(main.getFilesDir(), "GRIBs/" + MainActivity.currentZone.baseName + ".ser")).get("WindDisplayMode"));
    }

    @Test
    public void zoneSwitchedOnAPageKeepsItsOwnSettings() throws Exception {
        MainScreen.createSurface(main);
        // The density readout starts at 50 % for the zone that is current after install.
        assertEquals("50 %", densityReadout());
        ((SeekBar) main.findViewById(R.id.map_density_seekbar)).setProgress(70);
        // A copy of the current zone made through its JSON form and renamed, so that it is a
        // separate entry in the zone list.
        Zone other = new Gson().fromJson(MainActivity.currentZone.toJson(), Zone.class);
        other.baseName = "Other";
        main.zoneListFragment.addZone(other);

        // The other zone is picked while the wind page is open; Back (a pop of the back stack) brings the root page again
        main.findViewById(R.id.wind_settings).performClick();
        idle(0);
        // Clicks row 1 of the zone list, the added zone, which makes it current and shows the
        // download dialog while it loads.
        main.zoneListFragment.mListview.performItemClick(null, 1, 1);
        // Waits, with a limit of 30000, until the other zone is current and the download dialog
        // has closed.
        assertTrue(MainScreen.runUntil(() -> MainActivity.currentZone == other && !main.downloadDialog.isShowing(), 30000));
        main.getFragmentManager().popBackStackImmediate();
        // After the switch the settings hold MapDensity 100 and the readout again shows 50 %, so
        // the earlier move to 70 did not pass to the new zone.
        assertEquals("100", main.getSettings().get("MapDensity"));
        assertEquals("1", main.getSettings().get("AutoDownload"));
        assertEquals("50 %", densityReadout());
    }

    private String densityReadout() {
        return ((TextView) main.findViewById(R.id.map_density_value)).getText().toString();
    }

    @Test
    public void defaultSettingLeftAtOnceIsSavedAndUsedByNewZone() throws Exception {
        GlobalSettingsActivity settings = MainScreen.openGlobalSettings(main);
        // Opens the default settings page and then its wind page, where display mode 0 is picked.
        settings.findViewById(R.id.default_settings).performClick();
        idle(0);
        settings.findViewById(R.id.wind_settings).performClick();
        idle(0);
        choose(settings, R.id.display_mode, 0);
        // Back twice, to the global page, whose views store its own settings again at once
        settings.getFragmentManager().popBackStackImmediate();
        settings.getFragmentManager().popBackStackImmediate();
        // Three seconds of looper time let both the default settings save and the global page's
        // own save land before the file is read.
        idle(3);

        assertEquals("0", read(new File(main.getFilesDir(), "DefaultSettings.ser")).get("WindDisplayMode"));
        // A new Zone made current takes its settings from the saved defaults.
        main.makeCurrent(new Zone());
        assertEquals("0", main.getSettings().get("WindDisplayMode"));
    }

    @Test
    public void globalPageShowsSensitivityAtItsMaxAndEveryUnit() throws Exception {
        ((SeekBar) MainScreen.openGlobalSettings(main).findViewById(R.id.gesture_sensitivity_seekbar)).setProgress(100);
        GlobalSettingsActivity settings = MainScreen.openGlobalSettings(main);

        assertEquals("50 %", text(settings, R.id.gesture_sensitivity_value));
        // With no unit chosen, both unit rows show the first entry of their resource arrays.
        assertEquals(settings.getResources().getStringArray(R.array.speed_units)[0], text(settings, R.id.speed_unit_value));
        assertEquals(settings.getResources().getStringArray(R.array.dist_units)[0], text(settings, R.id.distance_unit_value));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void modelNotificationWithSilentHoursIsSaved() throws Exception {
        // Built through a controller so that the activity can be recreated later in the test, as
        // it is when the screen turns.
        ActivityController<GlobalSettingsActivity> controller = Robolectric.buildActivity(GlobalSettingsActivity.class, new Intent(main, GlobalSettingsActivity.class)).setup();
        GlobalSettingsActivity settings = controller.get();
        settings.findViewById(R.id.notifications_settings).performClick();
        idle(0);
        // Ticks GFS on the notifications page; the row is found with the catalog helper shared
        // from ZoneEditorTest.
        ZoneEditorTest.catalogRow(settings.findViewById(R.id.catalog_container), "GFS")
                .findViewById(R.id.catalog_model_checkbox).performClick();
        settings.findViewById(R.id.silent_hours_switch).performClick();
        settings.findViewById(R.id.silent_start_time).performClick();
        idle(0);
        // The screen turns while the picker is shown
        controller.recreate();
        idle(0);
        // After recreate the picker is looked up again; its positive button must still save into
        // the new activity's settings.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(3);

        HashMap<String, String> saved = read(new File(main.getFilesDir(), "GlobalSettings.ser"));
        // Per-model keys join the model name and the setting, and the hour and minute of the
        // silent start are stored as separate strings.
        assertEquals("1", saved.get("GFS-notification"));
        assertEquals("1", saved.get("NotificationSilent"));
        assertEquals("21", saved.get("NotificationSilentStartTimeHour"));
        assertEquals("30", saved.get("NotificationSilentStartTimeMinute"));

        // A ringtone picked while the screen turns reaches its model
        settings = controller.get();
        ImageView icon = (ImageView) ZoneEditorTest.catalogRow(settings.findViewById(R.id.catalog_container), "GFS").findViewById(R.id.model_ringtone);
        icon.performClick();
        controller.recreate();
        Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7"));
        // The picked ringtone is delivered straight to the fragment in the new activity's
        // container, with request code 1 and RESULT_OK, as a return from the picker would be after
        // the turn.
        controller.get().getFragmentManager().findFragmentById(R.id.settings_fragment_container).onActivityResult(1, Activity.RESULT_OK, picked);
        idle(3);
        assertEquals("content://media/internal/audio/media/7", read(new File(main.getFilesDir(), "GlobalSettings.ser")).get("GFS-ringtone"));
    }
}
