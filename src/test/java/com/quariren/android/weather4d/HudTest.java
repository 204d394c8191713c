package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

/** The map screen's HUD jobs, each from its control on MainActivity's screen. */
@RunWith(RobolectricTestRunner.class)
public class HudTest {

    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** Clicks item i of the open SelectionDialog, and lets it close. */
    private static void choose(MainActivity main, int i) throws InterruptedException {
        ((ViewGroup) popupView(main, R.id.tracks)).getChildAt(i).performClick();
        assertTrue(MainScreen.runUntil(() -> main.activeTool == null, 5000));
    }

    private static View popupView(MainActivity main, int id) {
        return main.activeTool.popupWindow.getContentView().findViewById(id);
    }

    /** Opens the first pane's instrument list (a tool of the given type) and clicks item i, which is name. */
    private static void toggleInstrument(MainActivity main, Class<?> tool, int i, String name) {
        main.findViewById(R.id.instruments1_settings).performClick();
        assertTrue(tool.isInstance(main.activeTool));
        ListView list = (ListView) popupView(main, R.id.instruments_listView);
        shadowOf(list).populateItems();
        assertEquals(name, list.getItemAtPosition(i));
        list.performItemClick(list.getChildAt(i), i, i);
    }

    @Test
    public void choosingAPaneModelAndSplittingTheScreen() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        assertEquals("GFS 00Z  \u25bc", main.model1Text.getText().toString());

        main.findViewById(R.id.screen_config).performClick();
        assertTrue(main.activeTool instanceof SelectionDialog);
        choose(main, 1);
        assertEquals(1, main.screenConfig);
        assertEquals(1, MainActivity.gribView.getScreenSelected());
        assertEquals(View.VISIBLE, main.model2Text.getVisibility());
        assertEquals(View.VISIBLE, main.instrumentsBars[1].getVisibility());
        assertEquals(3, ((ViewGroup) main.instrumentsBars[1]).getChildCount());
        // The panes are linked by default; the toggle unlinks them.
        main.findViewById(R.id.link_screen).performClick();
        assertEquals(0, main.getSettingInt("LinkScreen"));

        main.model2Text.performClick();
        choose(main, 0);
        assertEquals(-1, main.gribIndices[1]);
        assertEquals("Navigation Data  \u25bc", main.model2Text.getText().toString());
        assertEquals(0, ((ViewGroup) main.instrumentsBars[1]).getChildCount());

        main.model2Text.performClick();
        choose(main, 1);
        assertEquals(0, main.gribIndices[1]);
        assertEquals("GFS 00Z  \u25bc", main.model2Text.getText().toString());
    }

    @Test
    public void configuringAPaneInstrumentsSavesTheChoice() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        assertEquals(3, ((ViewGroup) main.instrumentsBars[0]).getChildCount());

        // PMSL, the third instrument, is switched off.
        toggleInstrument(main, InstrumentsConfigPopup.class, 2, "PMSL");

        assertEquals(2, ((ViewGroup) main.instrumentsBars[0]).getChildCount());
        // The rebuilt bar gets the engine's values at once, with no new frame drawn.
        assertTrue(MainScreen.runUntil(() -> !"-----".equals(main.screen1Values.get("TWS").getText()), 5000));
        String saved = MainScreen.zonesJson(main);
        String instruments = saved.substring(saved.indexOf("\"instruments\""), saved.indexOf("\"instrumentsOrder\""));
        assertTrue(instruments, instruments.contains("TWD") && !instruments.contains("PMSL"));

        // TWD, dragged by its handle above TWS, comes first in the pane and the saved list.
        ListView list = (ListView) popupView(main, R.id.instruments_listView);
        MainScreen.idle(50);
        MainScreen.drag(list, R.id.instrument_item_container, 1, 0);
        assertEquals("TWD", MainActivity.currentZone.models.get(0).instruments.get(0));
        saved = MainScreen.zonesJson(main);
        assertTrue(saved.indexOf("TWD") < saved.indexOf("TWS"));
    }

    @Test
    public void navigationDataInstrumentsAreSavedAndShowTheEngineValues() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        main.model1Text.performClick();
        choose(main, 0);
        toggleInstrument(main, InstrumentsConfigDialog.class, 0, "DTW");

        assertEquals("[\"DTW\"]", GlobalSettingsActivity.settings.get("NavInstruments"));
        assertEquals(1, ((ViewGroup) main.instrumentsBars[0]).getChildCount());
        MainActivity.gribView.updateNavDatas("DTW\n12.5\n");
        MainScreen.idle(100);
        assertEquals("12.5", main.screen1Values.get("DTW").getText());
    }

    @Test
    public void anInstrumentOpensTheMeteogramOfItsParameterAtTheTarget() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        // The target: a saved location at 50N 2W.
        MainScreen.targetMidChannel(main);
        assertEquals(0, main.getTargetMode());

        ViewGroup bar = (ViewGroup) main.instrumentsBars[0];
        View pmsl = bar.getChildAt(2);
        pmsl.performClick();
        Meteogram meteogram = main.meteograms[0];
        assertEquals(View.VISIBLE, meteogram.getVisibility());
        assertEquals("PMSL", main.settings.get("InstrumentSelected0"));

        meteogram.layout(0, 0, 1280, 200);
        meteogram.draw(new Canvas(Bitmap.createBitmap(1280, 200, Bitmap.Config.ARGB_8888)));
        long[] times = (long[]) field(meteogram, "times");
        float[] values = (float[]) field(meteogram, "values");
        // The bundled GRIB: run 2024-01-15 00 UTC, every 3 h to 24 h; prmsl 101028 Pa at 50N 2W at
        // the run time.
        assertEquals(9, times.length);
        assertEquals(1705276800L, times[0]);
        assertEquals(1010.28f, values[0], 0.01f);

        pmsl.performClick();
        assertNull(main.instrumentViews[0]);
        assertEquals("", main.settings.get("InstrumentSelected0"));
    }

    /** A canvas that keeps the texts, the bounds of the paths and the number of rectangles drawn on it. */
    private static final class DrawnCanvas extends Canvas {
        final List<String> texts = new ArrayList<String>();
        final List<RectF> paths = new ArrayList<RectF>();
        int rects;

        DrawnCanvas() {
            super(Bitmap.createBitmap(1280, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            paths.add(bounds);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects++;
        }
    }

    /** Draws the meteogram of parameter for the series at times (every 3 h from start) and values. */
    private static DrawnCanvas drawMeteogram(MainActivity main, String parameter, long start, float[] values) {
        long[] times = new long[values.length];
        for (int i = 0; i < times.length; i++) times[i] = start + 3 * 3600 * i;
        MainActivity.gribView = new MainScreen.MapViewSpy(main) {
            @Override
            public long[] jniGetGribTimeSeries(int controller, String key, long handle) {
                return times;
            }

            @Override
            public float[] jniGetTargetGribValues(String key, int time, long handle) {
                return values;
            }
        };
        Meteogram meteogram = main.meteograms[0];
        meteogram.setParameter(parameter);
        meteogram.layout(0, 0, 1280, 200);
        DrawnCanvas canvas = new DrawnCanvas();
        meteogram.draw(canvas);
        return canvas;
    }

    @Test
    public void theMeteogramDrawsPastMissingValuesAndLabelsTheDaysOfItsZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        MainActivity main = MainScreen.startWithoutAutoDownload();
        main.putSetting("TimeZone", "0");
        // From 2024-01-15 03 UTC to the 16th 03 UTC; the first and fourth values are missing.
        float[] values = { -99999, 1, 2, -99999, 3, 4, 5, 6, 7 };
        DrawnCanvas drawn = drawMeteogram(main, "PMSL", 1705287600L, values);
        // The line (the first path) reaches the last sample, at the right end of the plot.
        assertTrue(drawn.paths.get(0).right > 1200);
        // In UTC the 16th starts within the series, whatever the device's zone.
        assertTrue(drawn.texts.toString(), drawn.texts.contains("16/1") && !drawn.texts.contains("15/1"));
        // A precipitation bar (filled, then outlined) for each pair of known values in a row.
        assertEquals(10, drawMeteogram(main, "PACC", 1705287600L, values).rects);

        // In local time (Paris), from 2024-01-16 00:10 to the 17th 00:10: only the 17th starts within.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        main.putSetting("TimeZone", "1");
        drawn = drawMeteogram(main, "PMSL", 1705360200L, values);
        assertTrue(drawn.texts.toString(), drawn.texts.contains("17/1") && !drawn.texts.contains("16/1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anInstrumentTextFromALayoutIsMeasuredAtItsSize() throws Exception {
        String text = "W 000\u00b000'00\"";
        SimpleTextView view = new SimpleTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.stvText, text).addAttribute(R.attr.stvTextSize, "32px").build());
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(32f, view.getPaint().getTextSize(), 0);
        assertTrue(view.getMeasuredWidth() >= view.getPaint().measureText(text));
    }

    @Test
    public void theAnalogClockShowsTheTimeOfItsZone() throws Exception {
        MainActivity main = MainScreen.installed();
        AnalogClock clock = new AnalogClock(main);
        // The zone is given before the clock is shown.
        clock.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(clock);
        clock.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        java.util.Calendar now = java.util.Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        now.setTimeInMillis(ShadowSystem.currentTimeMillis());
        float hours = now.get(java.util.Calendar.HOUR_OF_DAY) + now.get(java.util.Calendar.MINUTE) / 60f;
        assertEquals(hours, (Float) field(clock, "hours"), 0.1f);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void fullScreenInLandscapeHidesTheActionBar() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        assertTrue(main.getActionBar().isShowing());
        // The map view is 1280x800: with the global setting on, the engine asks for full screen,
        // which the next frame applies.
        GlobalSettingsActivity settings = MainScreen.openGlobalSettings(main);
        ((Switch) settings.findViewById(R.id.full_screen_in_landscape_switch)).setChecked(true);
        MainActivity.gribView.renderer.onDrawFrame(null);
        assertTrue(MainScreen.runUntil(() -> !main.getActionBar().isShowing(), 5000));
        assertTrue(MainActivity.gribView.renderEnabled);
    }

    @Test
    public void theClockShowsTheForecastTimeInUtcOrLocalTime() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        MainActivity main = MainScreen.startWithoutAutoDownload();
        // 2024-01-15 23:30 UTC, as the engine reports it: already the 16th in Paris.
        // The HUD's hide and show after the push registration is over, its id kept in the preferences.
        assertTrue(MainScreen.runUntil(() -> main.registrationId != null
                && main.registrationId.equals(MainActivity.preferences.getString("registrationId", null)), 10000));
        MainScreen.idle(600);
        main.putSetting("TimeZone", "0");
        MainActivity.gribView.updateTime(1705361400L, 1f, false);
        MainScreen.idle(50);
        assertEquals("23:30", main.clockText.getText().toString());
        assertEquals("Jan 15, 2024", main.dateText.getText().toString());

        main.putSetting("TimeZone", "1");
        MainActivity.gribView.updateTime(1705361400L, 1f, false);
        MainScreen.idle(50);
        assertEquals("00:30", main.clockText.getText().toString());
        assertEquals("Jan 16, 2024", main.dateText.getText().toString());
        assertEquals(View.VISIBLE, main.hudContainer.getVisibility());
    }

    @Test
    public void aChartMapIsChosenAndItsTileCacheFilled() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        main.maps1Settings.performClick();
        assertTrue(main.activeTool instanceof MapsPopup);
        ListView list = (ListView) popupView(main, R.id.maps_list_listView);
        shadowOf(list).populateItems();
        // Without a chart subscription only the free maps are offered.
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, main.getSettingInt("MapType0"));
        assertTrue(MainScreen.runUntil(() -> main.activeTool == null, 5000));

        // The fill runs on the engine's thread: once it is started, the dialog's Cancel stops it.
        File tmp = new File(main.getFilesDir(), "tmp");
        main.maps1Settings.performClick();
        popupView(main, R.id.ok_maps).performClick();
        ProgressDialog dialog = main.progressDialog;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(MainScreen.runUntil(() -> main.progressDialog == null, 60000));
        int cancelled = tmp.list((d, n) -> n.startsWith("bing-")).length;

        main.maps1Settings.performClick();
        popupView(main, R.id.ok_maps).performClick();
        dialog = main.progressDialog;
        assertTrue(MainScreen.runUntil(() -> main.progressDialog == null, 60000));
        // It showed the tiles done as they came.
        assertTrue(dialog.getProgress() > 0);
        // The busy indicator spun while tiles came, and stops once the engine is done.
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        assertTrue(MainScreen.runUntil(() -> main.progressBar.getVisibility() == View.GONE, 5000));
        // Bing's tiles of the zone came from the local tile server. (Robolectric's bitmaps cannot
        // give RGB_565 pixels to the ETC1 encoder, so each stays in its .tmp file.)
        assertTrue(tmp.list((d, n) -> n.startsWith("bing-")).length > cancelled);
    }

    @Test
    public void aTargetIsPickedAndALocationAdded() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        shadowOf(main).clickMenuItem(R.id.ic_action_target);
        assertNotNull(main.targetSelector);
        popupView(main, R.id.target_free_view).performClick();
        assertEquals(MapLayer.MODE_FREE, main.getTargetMode());
        assertTrue(MainScreen.runUntil(() -> main.targetSelector == null, 5000));

        // From no target to the GPS position, the instruments are built again for it.
        shadowOf(main).clickMenuItem(R.id.ic_action_target);
        popupView(main, R.id.target_disabled_view).performClick();
        assertTrue(MainScreen.runUntil(() -> main.targetSelector == null, 5000));
        SimpleTextView tws = main.screen1Values.get("TWS");
        shadowOf(main).clickMenuItem(R.id.ic_action_target);
        popupView(main, R.id.target_gps_view).performClick();
        assertEquals(MapLayer.MODE_GPS, main.getTargetMode());
        assertNotSame(tws, main.screen1Values.get("TWS"));
        assertTrue(MainScreen.runUntil(() -> main.targetSelector == null, 5000));

        shadowOf(main).clickMenuItem(R.id.ic_action_target);
        popupView(main, R.id.target_add_location).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Le Havre");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle(50);

        Zone.Location added = MainActivity.currentZone.locations.get(0);
        assertEquals("Le Havre", added.name);
        assertEquals(MainActivity.gribView.targetLatitude, added.latitude, 0);
        String saved = MainScreen.zonesJson(main);
        assertTrue(saved.contains("Le Havre"));
    }

    @Test
    public void theTargetStaysCheckedOnItsLocationAsOthersAreDraggedOrSwipedAway() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        MainScreen.targetMidChannel(main);
        assertTrue(MainScreen.runUntil(() -> main.targetSelector == null, 5000));
        Zone.Location cape = MainActivity.currentZone.new Location();
        cape.name = "Cape";
        MainActivity.currentZone.locations.add(cape);
        shadowOf(main).clickMenuItem(R.id.ic_action_target);
        MainScreen.idle(50);
        ListView locations = (ListView) popupView(main, R.id.locations_list_listView);
        // Cape is dragged above the target, and its new order saved; then it is swiped away.
        MainScreen.drag(locations, R.id.location_item_container, 1, 0);
        assertEquals(cape, MainActivity.currentZone.locations.get(0));
        String saved = MainScreen.zonesJson(main);
        assertTrue(saved.indexOf("Cape") < saved.indexOf("Mid-Channel"));
        assertEquals(1, main.getTargetMode());
        assertTrue(((RadioButton) locations.getChildAt(1).findViewById(R.id.location_item_rb)).isChecked());
        assertFalse(((RadioButton) locations.getChildAt(0).findViewById(R.id.location_item_rb)).isChecked());
        MainScreen.slide(locations.getChildAt(0).findViewById(R.id.location_item_container), locations.getWidth() / 2f, 0);
        assertEquals(1, MainActivity.currentZone.locations.size());
        assertEquals(0, main.getTargetMode());
        assertTrue(((RadioButton) locations.getChildAt(0).findViewById(R.id.location_item_rb)).isChecked());
    }
}
