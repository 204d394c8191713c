/*
 * Walks through the zone editor and its child activities (model catalog, grid editor and model
 * info) under Robolectric. Each child is started by taking the intent its parent asked for and
 * building that activity from it; returnResult then hands the child's result code and intent back
 * to the parent, in place of the system's result delivery. catalogRow finds a model's row with a
 * depth-first search of the view tree, and SettingsScreensTest uses it too. The other tests cover
 * the download size estimate, the map fragments' GL view after reattach, and the editor's refusal
 * to save an incomplete zone.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

/** Zone editor, model catalog and grid editor, started from the zone list's add row. */
@RunWith(RobolectricTestRunner.class)
public class ZoneEditorTest {
    /**
     * Installed again before each test.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = MainScreen.install();
    }

    /** Clicks the zone list's add row and starts the zone editor it asks for. */
    ZoneEditorActivity openEditor() {
        main.findViewById(R.id.zone_list_add_zone).performClick();
        // The click only asks for an activity: the shadow records the intent, and the test builds
        // and sets up the editor from it.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ZoneEditorActivity.class, intent).setup().get();
    }

    /** The catalog started by the zone editor's add-model button. */
    ModelsCatalogActivity openCatalog(ZoneEditorActivity editor) {
        editor.findViewById(R.id.zone_editor_add_model).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ModelsCatalogActivity.class, intent).setup().get();
    }

    /** The catalog row (catalog or notification page) of the named model. */
    static View catalogRow(View v, String name) {
        // Matches the name view by both its id and its text, then returns its parent, the whole
        // row, so that sibling views such as the checkbox can be found in it.
        if (v.getId() == R.id.catalog_model_name && name.contentEquals(((TextView) v).getText()))
            return (View) v.getParent();
        // Searches the children depth-first; the first match wins, and the result is null when no
        // row matches.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = catalogRow(((ViewGroup) v).getChildAt(i), name);
                if (r != null) return r;
            }
        return null;
    }

    static void returnResult(Activity from, Activity to) {
        // The intent only has to name the child's class: receiveResult matches it to the earlier
        // start and passes the child's result code and data to the parent's onActivityResult.
        Intent started = new Intent(to, from.getClass());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void createZoneWithTwoModels() throws Exception {
        ZoneEditorActivity editor = openEditor();
        ((EditText) editor.findViewById(R.id.zone_editor_name)).setText("Biscay");

        ModelsCatalogActivity catalog = openCatalog(editor);
        View root = catalog.findViewById(R.id.catalog_container);
        ((CheckBox) catalogRow(root, "GFS").findViewById(R.id.catalog_model_checkbox)).performClick();
        ((CheckBox) catalogRow(root, "GFS025").findViewById(R.id.catalog_model_checkbox)).performClick();
        // Done sets the catalog's result, and returnResult delivers it to the editor, which then
        // holds the two ticked models.
        shadowOf(catalog).clickMenuItem(R.id.action_done);
        returnResult(catalog, editor);

        // The model editor shows the first model, GFS: drop its gust and choose 1° resolution
        LinearLayout params = editor.findViewById(R.id.model_editor_params);
        // GFS shows eight parameter rows; clicking row 1 drops the one the assertions below expect
        // to be GUST.
        assertEquals(8, params.getChildCount());
        params.getChildAt(1).performClick();
        editor.findViewById(R.id.model_editor_resolution).performClick();
        // Item 2 of the resolution list gives 1°.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("1°", ((TextView) editor.findViewById(R.id.model_editor_resolution_value)).getText().toString());
        // and a 6 h time step, shown in its own row
        editor.findViewById(R.id.model_editor_time_step).performClick();
        // Item 1 of the time-step list, which is later saved as timeStep 360, that is 6 h in
        // minutes. The resolution must stay as it was.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("1°", ((TextView) editor.findViewById(R.id.model_editor_resolution_value)).getText().toString());
        assertEquals(editor.getResources().getStringArray(R.array.gfs_time_steps)[1],
                ((TextView) editor.findViewById(R.id.model_editor_time_step_value)).getText().toString());

        shadowOf(editor).clickMenuItem(R.id.action_done);
        // With a name and models, Done finishes the editor; returnResult hands the new zone to the
        // main activity.
        assertTrue(editor.isFinishing());
        returnResult(editor, main);

        // The saved zone list is read back from its JSON, and the new zone is its last entry.
        ArrayList<Zone> zones = new Gson().fromJson(MainScreen.zonesJson(main),
                new TypeToken<ArrayList<Zone>>() {}.getType());
        Zone zone = zones.get(zones.size() - 1);
        assertEquals("Biscay", zone.name);
        assertEquals(2, zone.models.size());
        assertEquals("GFS", zone.models.get(0).name);
        assertEquals("GFS025", zone.models.get(1).name);
        // Only the first model was edited, so only it has the 1° step and lacks GUST, while GFS025
        // keeps GUST.
        assertEquals(1.0f, zone.models.get(0).gridStep, 0);
        assertEquals(360, zone.models.get(0).timeStep);
        assertFalse(zone.models.get(0).params.contains("GUST"));
        assertTrue(zone.models.get(1).params.contains("GUST"));
        // A .ct file named after the new zone's baseName must exist once the zone is saved.
        assertTrue(new File(main.getFilesDir(), "GRIBs/" + zone.baseName + ".ct").exists());
        // The new zone is current at once, with its name under the title.
        assertEquals(zone.baseName, MainActivity.currentZone.baseName);
        assertEquals("Biscay", main.getActionBar().getSubtitle());
    }

    /** Opens the grid editor from the zone editor, lets the engine report the dragged bounds and returns them. */
    static void editGrid(ZoneEditorActivity editor, float latMin, float latMax, float lonMin, float lonMax) {
        editor.findViewById(R.id.zone_editor_edit_grid).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        GridEditorActivity grid = Robolectric.buildActivity(GridEditorActivity.class, intent).setup().get();
        FrameLayout gl = grid.findViewById(R.id.zone_editor_grid_view_controller);
        ((GridViewController) gl.getChildAt(0)).updateGrid(latMin, latMax, lonMin, lonMax, 0.5f);
        shadowOf(grid).clickMenuItem(R.id.action_done);
        returnResult(grid, editor);
    }

    @Test
    public void gridEditorBoundsReachZoneEditor() {
        ZoneEditorActivity editor = openEditor();
        editGrid(editor, 40f, 50f, -5f, 10f);
        // Lower-left corner: latitude 40 is shown as N 40°, and longitude -5 as W 005°, in
        // degrees, minutes and seconds, with longitude degrees padded to three digits.
        assertEquals("N 40°00'00\" W 005°00'00\"",
                ((TextView) editor.findViewById(R.id.zone_editor_coordinates1)).getText().toString());
        assertEquals("N 50°00'00\" E 010°00'00\"",
                ((TextView) editor.findViewById(R.id.zone_editor_coordinates2)).getText().toString());

        // Bounds less than a degree south and west of zero keep their hemispheres
        editGrid(editor, -0.5f, 10f, -0.5f, 10f);
        // -0.5 has a whole-degree part of 0 yet must still show S and W, with the half degree
        // written as 30'.
        assertEquals("S 00°30'00\" W 000°30'00\"",
                ((TextView) editor.findViewById(R.id.zone_editor_coordinates1)).getText().toString());

        // Started without extras, the grid editor shows the whole globe as the area
        GridEditorActivity grid = Robolectric.buildActivity(GridEditorActivity.class).setup().get();
        GridViewController view = (GridViewController) ((FrameLayout) grid.findViewById(R.id.zone_editor_grid_view_controller)).getChildAt(0);
        // The whole globe: latitude starts at -90 and longitude ends at 180.
        assertEquals(-90, view.areaLatMin, 0);
        assertEquals(180, view.areaLonMax, 0);
    }

    /** The info page that the catalog row's info button of the named model starts. */
    static InfoModelActivity openInfo(ModelsCatalogActivity catalog, String name) {
        catalogRow(catalog.findViewById(R.id.catalog_container), name).findViewById(R.id.model_item_info).performClick();
        Intent intent = shadowOf(catalog).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(InfoModelActivity.class, intent).setup().get();
    }

    static AreaMapView infoArea(InfoModelActivity info) {
        // The area view is the first child of the info page's frame.
        return (AreaMapView) ((FrameLayout) info.findViewById(R.id.catalog_area_view_controller)).getChildAt(0);
    }

    @Test
    public void infoPageShowsModelArea() {
        ModelsCatalogActivity catalog = openCatalog(openEditor());
        AreaMapView area = infoArea(openInfo(catalog, "NAM"));
        // NAM's area runs from 17 to 57 of latitude and from -145 to -65 of longitude.
        assertEquals(17, area.minLatitude, 0);
        assertEquals(57, area.maxLatitude, 0);
        assertEquals(-145, area.minLongitude, 0);
        assertEquals(-65, area.maxLongitude, 0);

        area = infoArea(openInfo(catalog, "Arpège Europe"));
        // Arpège Europe's area runs from 20 to 72 of latitude.
        assertEquals(20, area.minLatitude, 0);
        assertEquals(72, area.maxLatitude, 0);
        // The grid matches the 1/16° step of the description
        assertEquals("1/16°", ((TextView) openInfo(catalog, "MyOcean Med").findViewById(R.id.catalog_model_grid)).getText().toString());
    }

    @Test
    public void catalogChecksListedModelsAndKeepsThemOnRecreate() {
        // A zone may hold a model that the catalog does not list, as the default zone's "GCWF Europe"
        Intent intent = new Intent(main, ModelsCatalogActivity.class);
        // "GCWF Europe" has no row in the catalog, while NAM starts ticked.
        intent.putExtra("ModelsSelected", new String[] {"GCWF Europe", "NAM"});
        ActivityController<ModelsCatalogActivity> controller = Robolectric.buildActivity(ModelsCatalogActivity.class, intent).setup();
        ((CheckBox) catalogRow(controller.get().findViewById(R.id.catalog_container), "GEM").findViewById(R.id.catalog_model_checkbox)).performClick();

        // Recreated after GEM is ticked: both ticks must carry over to the new activity.
        controller.recreate();
        ModelsCatalogActivity catalog = controller.get();
        shadowOf(catalog).clickMenuItem(R.id.action_done);
        // The result lists only catalog models, NAM and then GEM, in that order; the unlisted
        // "GCWF Europe" is not returned.
        assertArrayEquals(new String[] {"NAM", "GEM"}, shadowOf(catalog).getResultIntent().getStringArrayExtra("ModelsSelected"));
    }

    @Test
    public void sizeEstimateCountsModelGridRows() {
        Zone zone = new Zone();
        zone.latMin = 40;
        zone.latMax = 50.3;
        zone.lonMin = -5;
        zone.lonMax = 10;
        Zone.Model model = zone.new Model();
        model.name = "GFS";
        model.gridStep = 0.5f;
        model.timespan = 240;
        model.timeStep = 180;
        model.params.add("PRMSL");
        // The expected value takes spans of 10.3° and 15° at 0.5°, that is 20.6 and 30 steps, as
        // 21 rows and 31 columns. Each of the 80 steps (240 × 60 / 180) then counts 651 × 18 / 8 =
        // 1464 bytes by integer division, plus 86, which is 1550, for 124000 in all.
        zone.addModel(model);
        // 21 rows by 31 columns, 80 steps of 18-bit pressures
        assertEquals((21 * 31 * 18 / 8 + 86) * 80, zone.estimateSize());
    }

    @Test
    public void theMapFragmentsKeepTheirMapWhenTheirViewIsMadeAgain() {
        // A bare Activity hosts each fragment in android.R.id.content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentManager fragments = activity.getFragmentManager();
        for (Fragment fragment : new Fragment[] { new GridViewControllerFragment(), new AreaViewControllerFragment(), new GribViewControllerFragment() }) {
            fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
            // The view is destroyed and made again, the fragment kept (as on return from the back stack).
            fragments.beginTransaction().detach(fragment).commitNow();
            fragments.beginTransaction().attach(fragment).commitNow();
            // The view made again must hold a W4DJNIView as the first child of its gl_layout.
            assertTrue(((FrameLayout) fragment.getView().findViewById(R.id.gl_layout)).getChildAt(0) instanceof W4DJNIView);
        }
    }

    @Test
    public void saveWithoutNameOrModelIsRefused() {
        ZoneEditorActivity editor = openEditor();
        // Done with no name shows the no-name message.
        shadowOf(editor).clickMenuItem(R.id.action_done);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.no_name), shadowOf(dialog).getMessage().toString());

        ((EditText) editor.findViewById(R.id.zone_editor_name)).setText("Empty");
        // With a name but still no model, Done shows the no-model message, and the editor must
        // stay open.
        shadowOf(editor).clickMenuItem(R.id.action_done);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.no_model), shadowOf(dialog).getMessage().toString());
        assertFalse(editor.isFinishing());
    }
}
