/*
 * Drives the place finder under Robolectric in three ways: from the main screen's target dialog
 * through a text search to a new location in the current zone, a search in a zone whose box
 * crosses the 180° meridian, and a restart of a finder started with no extras. Data moves between
 * the activities only through the request intent and the finder's result intent. The two search
 * tests wait up to 60 s for finder.location to be set.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Needs the local servers of stubs/servers (stubs/run.sh): the geocoding fallback is served there. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

    @Test
    public void placeFoundThroughGeocodingFallbackIsAddedToZone() throws Exception {
        MainActivity main = MainScreen.start();
        // Kept so the last assertion can check that adding a place leaves the same zone current,
        // compared by name.
        Zone zone = MainActivity.currentZone;

        // Target dialog, then "find a location": the place finder is started for a result.
        shadowOf(main).clickMenuItem(R.id.ic_action_target);
        assertNotNull(main.targetSelector);
        main.targetSelector.popupView.findViewById(R.id.target_find_location).performClick();
        // This intent serves twice: it starts the finder below, and it is passed back with the
        // result so that main can match the request.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlaceFinderActivity.class.getName(), request.intent.getComponent().getClassName());

        // The platform geocoder fails under Robolectric, so the search goes to the geocoding server.
        PlaceFinderActivity finder = Robolectric.buildActivity(PlaceFinderActivity.class, request.intent).setup().get();
        finder.placeField.setText("cherbourg");
        finder.findViewById(R.id.btn_show).performClick();
        // The lookup finishes asynchronously, so runUntil keeps polling until a location is set or
        // 60000 ms pass, and the assertion fails on timeout.
        assertTrue(MainScreen.runUntil(() -> finder.location != null, 60000));
        // The field is rewritten with the found name, not the typed query.
        assertEquals("Cherbourg-en-Cotentin", finder.placeField.getText().toString());

        shadowOf(finder).clickMenuItem(R.id.place_add);
        assertTrue(finder.isFinishing());
        // Without this call main never sees the place: Robolectric does not route the finder's
        // result on its own, so it is handed to main here.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(finder).getResultIntent());

        // The added place is expected as the last entry of the zone's locations.
        Zone.Location place = MainActivity.currentZone.locations.get(MainActivity.currentZone.locations.size() - 1);
        assertEquals("Cherbourg-en-Cotentin", place.name);
        // A tolerance of 1e-4 degrees allows for rounding in the returned coordinates.
        assertEquals(49.6337, place.latitude, 1e-4);
        assertEquals(-1.6222, place.longitude, 1e-4);
        assertTrue(MainScreen.zonesJson(main).contains("Cherbourg-en-Cotentin"));
        assertEquals(zone.name, MainActivity.currentZone.name);
    }

    @Test
    public void aZoneAcrossTheDateLineIsSearchedWithinItsBox() throws Exception {
        Zone zone = new Zone();
        zone.name = "Tasman";
        zone.latMin = -45;
        zone.latMax = -10;
        zone.lonMin = 160;
        // lonMax goes past 180, so the box runs from 160° east across the date line to 170° west.
        zone.lonMax = 190;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceFinderActivity.class)
                .putExtra("JSonZone", zone.toJson()).putExtra("ZoneIndex", 0);
        PlaceFinderActivity finder = Robolectric.buildActivity(PlaceFinderActivity.class, intent).setup().get();
        finder.placeField.setText("auckland");
        finder.findViewById(R.id.btn_show).performClick();
        assertTrue(MainScreen.runUntil(() -> finder.location != null, 60000));
        assertEquals("Auckland", finder.placeField.getText().toString());
    }

    @Test
    public void placeFinderStartedWithoutExtrasComesBackAfterARestart() {
        ActivityController<PlaceFinderActivity> controller = Robolectric.buildActivity(PlaceFinderActivity.class).setup();
        // Recreating destroys the activity and builds it again from saved state, with no zone
        // extras at any point; a map must still exist and zoom must be 0.
        controller.recreate();
        assertNotNull(controller.get().map);
        assertEquals(0, controller.get().zoom);
    }
}
