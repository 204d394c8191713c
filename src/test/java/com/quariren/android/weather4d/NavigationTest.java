/*
 * Drives MainActivity's navigation controls under Robolectric: route editing, route activation and
 * reordering, goto, the device location, NMEA over TCP, the NMEA settings page and the simulated
 * boat. Each test starts the app through MainScreen and plays the system's part itself. It builds
 * NMEA183Service from the start request the activity made, accepts the service's TCP connection on
 * a local ServerSocket, and feeds it sentences with checksums added. Results are read from the
 * activity's pendingValues and settings, from the panel's views, from the stored zones.json, or
 * from the spy map view that records what reaches the engine.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.marineapi.nmea.sentence.Checksum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The navigation jobs (routes, goto, NMEA instruments), from their controls on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** The bundled zone loaded, without its automatic download, with a target at 50N 2W. */
    private static MainActivity startWithTarget() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        // targetMidChannel returns only once the map view's target latitude is 50, so callers
        // start with the target applied.
        MainScreen.targetMidChannel(main);
        return main;
    }

    /**
     * Services a test keeps running are listed here so that stopNmea can destroy them after each
     * test, ending their sockets and threads with it.
     */
    private final List<ServiceController<NMEA183Service>> services = new ArrayList<ServiceController<NMEA183Service>>();

    @After
    public void stopNmea() {
        for (ServiceController<NMEA183Service> service : services) service.destroy();
    }

    /** The system's part: creates the service MainActivity started (the last start request). */
    private ServiceController<NMEA183Service> createNmeaService(MainActivity main) {
        // A null here means the activity never asked for the service, which fails the test at
        // once.
        Intent intent = lastStartedService(main);
        assertTrue(intent != null);
        // create() runs only onCreate; a caller that needs the reader running calls startCommand
        // itself, as connectNmea does.
        ServiceController<NMEA183Service> service = Robolectric.buildService(NMEA183Service.class, intent).create();
        services.add(service);
        return service;
    }

    /** The last service start request MainActivity made. */
    private static Intent lastStartedService(MainActivity main) {
        Intent intent = null;
        // getNextStartedService pops one request per call and returns null when none is left, so
        // the loop ends holding the newest request, or null if there was none.
        for (Intent i = shadowOf(main).getNextStartedService(); i != null; i = shadowOf(main).getNextStartedService()) intent = i;
        return intent;
    }

    /** Writes NMEA sentences (checksum added) to the app's socket. */
    private static void send(OutputStream out, String... sentences) throws Exception {
        // Checksum.add appends the '*hh' checksum, and each sentence ends with CR LF as NMEA 0183
        // lines do.
        for (String sentence : sentences) out.write((Checksum.add(sentence) + "\r\n").getBytes("US-ASCII"));
        out.flush();
    }

    /** Navigation switched on in the popup, reading NMEA over TCP from the test's server. */
    private Socket connectNmea(MainActivity main, ServerSocket server) throws Exception {
        // These are put before the switch is checked, so the service start it leads to carries
        // this server's loopback host and port.
        GlobalSettingsActivity.settings.put("NMEAHost", "127.0.0.1");
        GlobalSettingsActivity.settings.put("NMEAPort", "" + server.getLocalPort());
        GlobalSettingsActivity.settings.put("NMEALocation", "1");
        ((Switch) openNavigation(main).findViewById(R.id.navigation_switch)).setChecked(true);
        createNmeaService(main).startCommand(0, 1);
        // accept waits up to 10 s for the service to connect, and reads on the socket time out
        // after 5 s, so a missing sentence fails the test instead of hanging it.
        server.setSoTimeout(10000);
        Socket socket = server.accept();
        socket.setSoTimeout(5000);
        return socket;
    }

    /** Opens the navigation popup from the action bar; returns its view. */
    private static View openNavigation(MainActivity main) throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.ic_action_navigation);
        // The popup's view exists only after the looper has run, so the wait is on its switch
        // being inflated rather than on the click alone.
        assertTrue(MainScreen.runUntil(() -> main.navDialog != null && main.navDialog.getView() != null
                && main.navDialog.getView().findViewById(R.id.navigation_switch) != null, 5000));
        return main.navDialog.getView();
    }

    /** The engine moves the map cursor (its updateTargetLocation callback). */
    private static void moveCursor(double lat, double lon) throws InterruptedException {
        // This is called directly, as the engine would call it; the idle lets the updates it
        // posts, such as the route editor following the cursor, run.
        MainActivity.gribView.updateTargetLocation(lat, lon);
        MainScreen.idle(50);
    }

    /**
     * Returns null if no fragment with that tag is added.
     */
    private static DialogFragment dialog(MainActivity main, String tag) {
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void aRouteOfThreeWaypointsIsEditedAndSavedInZonesJson() throws Exception {
        MainActivity main = startWithTarget();
        openNavigation(main).findViewById(R.id.navigation_create_route).performClick();
        main.navDialog.dismiss();
        MainScreen.idle(50);
        RouteEditorFragment editor = main.routeEditor;
        assertEquals(View.VISIBLE, editor.getView().getVisibility());
        moveCursor(50.5, -1.5);
        editor.getView().findViewById(R.id.route_add).performClick();
        // Back undoes the added waypoint.
        main.onBackPressed();
        // Counting: the new route holds two waypoints with the second following the cursor;
        // route_add fixes it at 50.5N 1.5W and starts a third, which Back removes.
        assertEquals(2, editor.route.waypoints.size());
        editor.getView().findViewById(R.id.route_add).performClick();
        moveCursor(51, -1);
        editor.getView().findViewById(R.id.route_end).performClick();
        // The re-added third waypoint followed the cursor to 51N 1W, and route_end keeps the count
        // at three.
        assertEquals(3, editor.route.waypoints.size());
        assertEquals(50.5, editor.route.waypoints.get(1).latitude, 0);

        // The last waypoint moves to 1°30' W: the picker shows W for a west longitude.
        ListView list = (ListView) editor.getView().findViewById(R.id.wp_list);
        // With a null view, this selects row 2, the last waypoint, which route_edit then opens in
        // WaypointEditDialog.
        list.performItemClick(null, 2, 2);
        editor.getView().findViewById(R.id.route_edit).performClick();
        MainScreen.idle(50);
        RouteEditorFragment.WaypointEditDialog edit = (RouteEditorFragment.WaypointEditDialog) dialog(main, "WaypointDialogFragment");
        edit.lonRow.performClick();
        MainScreen.idle(50);
        RouteEditorFragment.LongitudePickerDialog lon = (RouteEditorFragment.LongitudePickerDialog) dialog(main, "LonDialogFragment");
        NumberPicker letter = lon.letterPicker;
        // The hemisphere picker's value is only an index, so the shown letter is read through its
        // displayed values.
        assertEquals("W", letter.getDisplayedValues()[letter.getValue()]);
        // One degree and 30 minutes make 1.5 degrees; with W kept, this is stored as -1.5, checked
        // to 0.001.
        lon.degreePicker.setValue(1);
        lon.minutePicker.setValue(30);
        ((AlertDialog) lon.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) edit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker is confirmed before the waypoint dialog, so the new longitude is in that
        // dialog when it writes the waypoint.
        MainScreen.idle(50);
        assertEquals(-1.5, editor.route.waypoints.get(2).longitude, 0.001);

        editor.getView().findViewById(R.id.route_save).performClick();
        // Save asks for the route's name in an AlertDialog whose custom view is the EditText.
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Channel crossing");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle(50);
        // Saving hides the editor, adds the route to the current zone and writes zones.json, whose
        // text must hold both the name and -1.5.
        assertEquals(View.GONE, editor.getView().getVisibility());
        Route saved = MainActivity.currentZone.routes.get(0);
        assertEquals(3, saved.waypoints.size());
        String json = MainScreen.zonesJson(main);
        assertTrue(json, json.contains("Channel crossing") && json.contains("-1.5"));
    }

    @Test
    public void tappingARowWhileAddingWaypointsMovesNone() throws Exception {
        MainActivity main = startWithTarget();
        openNavigation(main).findViewById(R.id.navigation_create_route).performClick();
        RouteEditorFragment editor = main.routeEditor;
        // The new route's second waypoint follows the cursor until Wp0's row is tapped.
        moveCursor(50.25, -1);
        ((ListView) editor.getView().findViewById(R.id.wp_list)).performItemClick(null, 0, 0);
        // Tapping Wp0's row ended the cursor-following, so this move must leave the second
        // waypoint at 50.25N 1W.
        moveCursor(50, -2);
        assertEquals(50.25, editor.route.waypoints.get(1).latitude, 0);
        assertEquals(-1, editor.route.waypoints.get(1).longitude, 0);

        // The screen turns while Wp0's latitude picker is open: its dialogs' waypoints are in no saved state.
        main.navDialog.dismiss();
        editor.getView().findViewById(R.id.route_edit).performClick();
        MainScreen.idle(50);
        ((RouteEditorFragment.WaypointEditDialog) dialog(main, "WaypointDialogFragment")).latRow.performClick();
        MainScreen.idle(50);
        // There is no assertion after this: the test only needs the recreation, and the 500 ms
        // that follow it, to finish without an exception.
        main.recreate();
        MainScreen.idle(500);
    }

    @Test
    public void anActivatedRouteGetsTheChosenActiveWaypointAndStaysActiveAsOtherRoutesMove() throws Exception {
        MainActivity main = MainScreen.startWithoutAutoDownload();
        Route route = new Route();
        route.name = "Cherbourg";
        String[] names = { "Cowes", "Needles", "Cherbourg" };
        double[][] points = { { 50.77, -1.30 }, { 50.66, -1.60 }, { 49.65, -1.62 } };
        for (int i = 0; i < 3; i++) {
            Route.Waypoint wp = route.new Waypoint(points[i][0], points[i][1]);
            wp.name = names[i];
            route.waypoints.add(wp);
        }
        // updateDistances works out the route's distances from the three waypoints before the
        // panel shows them.
        route.updateDistances();
        MainActivity.currentZone.routes.add(route);
        // This route has no waypoints and sits at index 1, which gives the empty case below.
        Route night = new Route();
        night.name = "Night Passage";
        MainActivity.currentZone.routes.add(night);

        // A route without waypoints, activated with no fix, shows no distance.
        openNavigation(main).findViewById(R.id.navigation_route).performClick();
        MainScreen.idle(100);
        ListView routes = (ListView) main.navDialog.getView().findViewById(R.id.route_list);
        // populateItems lays out the list's rows so that getChildAt has views to return.
        shadowOf(routes).populateItems();
        // Row 1 is Night Passage, the route with no waypoints.
        routes.performItemClick(routes.getChildAt(1), 1, 1);
        MainScreen.idle(200);
        assertEquals("---", ((TextView) main.navDialog.getView().findViewById(R.id.route_distance)).getText().toString());

        main.navDialog.getView().findViewById(R.id.navigation_route).performClick();
        MainScreen.idle(100);
        // The list is looked up again because the route chooser is shown anew after each click.
        routes = (ListView) main.navDialog.getView().findViewById(R.id.route_list);
        shadowOf(routes).populateItems();
        routes.performItemClick(routes.getChildAt(0), 0, 0);
        MainScreen.idle(200);
        // Activating row 0, Cherbourg, puts NavMode as Route in pendingValues and stores its index
        // as CurrentRouteIndex.
        assertEquals("Route", main.pendingValues.get("NavMode"));
        assertEquals(0, main.getSettingInt("CurrentRouteIndex"));

        View panel = main.navDialog.getView();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.actif_wp).getVisibility());
        panel.findViewById(R.id.actif_wp).performClick();
        // Clicking item 2 gives waypoint index 1, Needles: the chooser's items are one ahead of
        // the waypoint indices.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        MainScreen.idle(100);
        assertEquals("1", main.pendingValues.get("WPI"));
        assertEquals(1, main.getSettingInt("CurrentWaypointIndex"));
        assertEquals("Needles", ((TextView) panel.findViewById(R.id.actif_wp_value)).getText().toString());
        // Two waypoints are left from Needles.
        assertEquals("2", ((TextView) panel.findViewById(R.id.route_waypoints_value)).getText().toString());

        // The other route is dragged above the active one, then swiped away: the active route keeps
        // its index.
        panel.findViewById(R.id.navigation_route).performClick();
        MainScreen.idle(100);
        routes = (ListView) main.navDialog.getView().findViewById(R.id.route_list);
        // Night Passage moves from row 1 onto row 0, so Cherbourg is now at index 1 and
        // CurrentRouteIndex must follow it.
        MainScreen.drag(routes, R.id.route_item_container, 1, 0);
        assertEquals(night, MainActivity.currentZone.routes.get(0));
        assertEquals(1, main.getSettingInt("CurrentRouteIndex"));
        // A slide of half the list's width to the right swipes row 0, Night Passage, away;
        // Cherbourg moves to index 0 and the setting follows.
        MainScreen.slide(routes.getChildAt(0).findViewById(R.id.route_item_container), routes.getWidth() / 2f, 0);
        assertEquals(0, main.getSettingInt("CurrentRouteIndex"));
        // The active route swiped away leaves no current route, and the empty list no height.
        MainScreen.slide(routes.getChildAt(0).findViewById(R.id.route_item_container), routes.getWidth() / 2f, 0);
        // Cherbourg, now the only row, is swiped away: the index becomes -1 and the list's layout
        // height is set to 0.
        assertEquals(-1, main.getSettingInt("CurrentRouteIndex"));
        assertEquals(0, routes.getLayoutParams().height);
    }

    @Test
    public void aGotoShowsDistanceAndBearingAndSendsWplAndRmb() throws Exception {
        // Port 0 lets the system pick a free port; the server accepts a backlog of one connection,
        // on loopback only, and is closed by the try block.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MainActivity main = startWithTarget();
            Socket plotter = connectNmea(main, server);
            // The boat is 30 nm south of the target, sailing north at 6 kn.
            send(plotter.getOutputStream(), "$GPRMC,120000.00,A,4930.000,N,00200.000,W,6.0,000.0,150124,,,A");
            // Worked numbers: 4930.000 N is 49°30', 30 minutes of latitude below the 50N target,
            // and one minute of latitude is one nautical mile, so the distance is 30.0 nm on
            // bearing 000.
            MainScreen.idle(500);
            View panel = main.navDialog.getView();
            panel.findViewById(R.id.navigation_goto).performClick();
            MainScreen.idle(100);
            assertEquals("Goto", main.pendingValues.get("NavMode"));
            assertEquals("30.0 nm", main.pendingValues.get("DTW"));
            assertEquals("000\u00b0", main.pendingValues.get("BTW"));
            assertEquals("30.0 nm", ((TextView) panel.findViewById(R.id.goto_distance)).getText().toString());

            // The goto makes the service write a WPL at the boat's position named From, then an
            // RMB from From to GoTo at 50N 2W with range 30.0, bearing 000.0 and speed 6.0.
            BufferedReader in = new BufferedReader(new InputStreamReader(plotter.getInputStream(), "US-ASCII"));
            String wpl = in.readLine();
            String rmb = in.readLine();
            assertTrue(wpl, wpl.startsWith("$GPWPL,4930.000,N,00200.000,W,From"));
            assertTrue(rmb, rmb.startsWith("$GPRMB,A,") && rmb.contains(",From,GoTo,5000.000,N,00200.000,W,30.0,000.0,6.0,"));

            // The boat moves 15 nm on: the panel and the plotter get the new leg.
            send(plotter.getOutputStream(), "$GPRMC,143000.00,A,4945.000,N,00200.000,W,6.0,000.0,150124,,,A");
            // The second fix comes two and a half hours later at 6 kn, at 49°45': 15 nm run and 15
            // nm left. The panel is polled because the sentence is handled only after send
            // returns.
            TextView distance = (TextView) panel.findViewById(R.id.goto_distance);
            assertTrue(MainScreen.runUntil(() -> distance.getText().toString().equals("15.0 nm"), 5000));
            // A new WPL/RMB pair follows for the leg from 49°45'N.
            assertTrue(in.readLine().startsWith("$GPWPL,4945.000,N,00200.000,W,From"));
            assertTrue(in.readLine().contains(",GoTo,5000.000,N,00200.000,W,15.0,000.0,6.0,"));
            plotter.close();
        }
    }

    @Test
    public void aGotoBeforeAnyFixShowsNoEta() throws Exception {
        MainActivity main = startWithTarget();
        openNavigation(main).findViewById(R.id.navigation_goto).performClick();
        MainScreen.idle(100);
        // No RMC and no device location have been given yet, so the ETA shows the --- placeholder.
        assertEquals("---", ((TextView) main.navDialog.getView().findViewById(R.id.goto_eta)).getText().toString());
    }

    @Test
    public void theDeviceLocationReachesTheMapViewWithNavigationOff() throws Exception {
        MainActivity main = MainScreen.install();
        // The spy replaces gribView after the install, so it records only what arrives from here
        // on.
        MainScreen.MapViewSpy map = MainScreen.spyOnMapView(main);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The same fix is simulated for both providers, so it arrives whichever of them the
        // activity listens to.
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            Location fix = new Location(provider);
            fix.setLatitude(47.5);
            fix.setLongitude(-3.25);
            fix.setBearing(270f);
            shadowOf(manager).simulateLocation(fix);
        }
        assertTrue(MainScreen.runUntil(() -> map.got.containsKey("gps"), 5000));
        assertEquals(47.5, map.got.get("gps")[0], 1e-9);
        assertEquals(-3.25, map.got.get("gps")[1], 1e-9);
        // The gps entry holds latitude, longitude, speed and course, so index 3 is the course
        // taken from the 270 bearing.
        assertEquals(270.0, map.got.get("gps")[3], 1e-9);
    }

    @Test
    public void nmeaInstrumentsReachTheMapView() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MainActivity main = MainScreen.installWithoutAutoDownload();
            MainScreen.MapViewSpy map = MainScreen.spyOnMapView(main);
            Socket instruments = connectNmea(main, server);
            // Worked values: MWV gives wind at 30° and 12; VHW gives 5.5 kn through the water;
            // GLL's 4930.000 N, 00200.000 W is 49.5, -2.0; RMC's 00154.000 W is -(1 + 54/60) =
            // -1.9 with course 090; HDG gives 45.
            send(instruments.getOutputStream(),
                    "$WIMWV,030.0,R,12.0,N,A",
                    "$VWVHW,,T,,M,5.5,N,10.2,K",
                    "$GPGLL,4930.000,N,00200.000,W,120000.00,A,A",
                    "$GPRMC,120001.00,A,4936.000,N,00154.000,W,6.0,090.0,150124,,,A",
                    "$HCHDG,045.0,,,,",
                    "$GPWPL,4930.000,N,00200.000,W,From",
                    "$GPRMB,A,0.00,L,From,GoTo,5000.000,N,00200.000,W,30.0,000.0,6.0,V,A");
            // Seven sentences give six keys, because the WPL and RMB together make the one goto
            // entry.
            assertTrue(MainScreen.runUntil(() -> map.got.size() == 6, 5000));
            assertEquals(30.0, map.got.get("wind")[0], 1e-9);
            assertEquals(12.0, map.got.get("wind")[1], 1e-9);
            assertEquals(5.5, map.got.get("waterSpeed")[0], 1e-9);
            assertEquals(49.5, map.got.get("position")[0], 1e-9);
            assertEquals(-2.0, map.got.get("position")[1], 1e-9);
            assertEquals(49.6, map.got.get("gps")[0], 1e-9);
            assertEquals(-1.9, map.got.get("gps")[1], 1e-9);
            assertEquals(90.0, map.got.get("gps")[3], 1e-9);
            assertEquals(45.0, map.got.get("heading")[0], 1e-9);
            // The plotter's goto: from its WPL to the RMB's destination.
            assertEquals(49.5, map.got.get("goto")[0], 1e-9);
            assertEquals(50.0, map.got.get("goto")[2], 1e-9);
            // The instruments' socket is closed before the try block closes the server.
            instruments.close();
        }
    }

    @Test
    public void theNmeaHostAndPortAreSetOnTheNavigationSettingsPage() throws Exception {
        MainActivity main = MainScreen.installWithoutAutoDownload();
        GlobalSettingsActivity.settings.put("NavigationEnabled", "1");
        GlobalSettingsActivity settings = MainScreen.openNavigationSettings(main);
        EditText host = (EditText) settings.findViewById(R.id.nmea_host);
        EditText port = (EditText) settings.findViewById(R.id.nmea_port);

        host.setText("192.168.300.1");
        host.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An octet above 255 is rejected: the field is emptied and the stored host is not the
        // typed text.
        assertEquals("", host.getText().toString());
        assertEquals("10.0.0.1", GlobalSettingsActivity.settings.get("NMEAHost"));
        host.setText("127.0.0.1");
        host.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 70000 is above the largest TCP port, 65535, and 0 is not a usable one; after both, the
        // field is empty and the stored port is 10110.
        port.setText("70000");
        port.onEditorAction(EditorInfo.IME_ACTION_DONE);
        port.setText("0");
        port.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", port.getText().toString());
        assertEquals("10110", GlobalSettingsActivity.settings.get("NMEAPort"));
        port.setText("10111");
        port.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The valid host typed before the port edits is the one stored.
        assertEquals("127.0.0.1", GlobalSettingsActivity.settings.get("NMEAHost"));

        // The console shows what the app sends.
        Intent sent = new Intent("NMEASentence");
        // Type 1 marks a sentence the app sent, which the console shows with a '> ' prefix.
        sent.putExtra("Type", 1);
        sent.putExtra("Sentence", "$GPWPL,4930.000,N,00200.000,W,From*5E");
        settings.sendBroadcast(sent);
        MainScreen.idle(50);
        assertTrue(((TextView) settings.findViewById(R.id.nmea_console)).getText().toString().contains("> $GPWPL"));

        // Back on the map screen, the NMEA reader is started with them.
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_OK, null);
        // RESULT_OK from the settings makes the activity start the NMEA service, with the stored
        // host, the last valid port and TCP mode as extras.
        Intent service = lastStartedService(main);
        assertEquals("127.0.0.1", service.getStringExtra("Host"));
        assertEquals(10111, service.getIntExtra("Port", 0));
        assertEquals("TCP", service.getStringExtra("Mode"));
    }

    @Test
    public void theSimulatedBoatSailsAndIsReadBack() throws Exception {
        MainActivity main = MainScreen.installWithoutAutoDownload();
        MainScreen.MapViewSpy map = MainScreen.spyOnMapView(main);
        GlobalSettingsActivity.settings.put("NMEAMode", "1");
        GlobalSettingsActivity.settings.put("NMEAHost", "127.0.0.1");
        GlobalSettingsActivity.settings.put("NMEALocation", "1");
        GlobalSettingsActivity.settings.put("NavigationEnabled", "1");
        // The simulated instruments go to this machine instead of the network's broadcast address.
        GlobalSettingsActivity.settings.put("NMEABroadcastAddress", "127.0.0.1");

        GlobalSettingsActivity settings = MainScreen.openNavigationSettings(main);
        settings.findViewById(R.id.simulation_settings).performClick();
        MainScreen.idle(50);
        ((Switch) settings.findViewById(R.id.simu_enabled)).setChecked(true);
        // The switch writes SIMU_ENABLED as soon as it is checked, before the result goes back to
        // the activity.
        assertEquals("1", GlobalSettingsActivity.settings.get("SIMU_ENABLED"));
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_OK, null);

        // Started, stopped and started again: on a machine with a network the broadcast address loops back too,
        // so the service must have taken the setting each time.
        Intent intent = lastStartedService(main);
        // The service is built twice from the same start request. The first instance is destroyed
        // without being started, and the second is kept for stopNmea. Each must read the broadcast
        // address from the settings when it is created.
        ServiceController<NMEA183Service> first = Robolectric.buildService(NMEA183Service.class, intent).create();
        assertEquals(InetAddress.getByName("127.0.0.1"), first.get().broadcastAddress);
        first.destroy();
        // Clearing makes only values from the started second service count.
        map.got.clear();
        ServiceController<NMEA183Service> service = Robolectric.buildService(NMEA183Service.class, intent).create();
        services.add(service);
        assertEquals(InetAddress.getByName("127.0.0.1"), service.get().broadcastAddress);
        service.startCommand(0, 1);
        // SIMU_LAT holds the boat's starting latitude; on a heading of 120 the boat heads south of
        // east, so its latitude falls below this value.
        double startLat = Double.parseDouble(GlobalSettingsActivity.settings.get("SIMU_LAT"));
        // The boat sails (default 10 kn, heading 120) and its GLL/RMC/HDG/MWV/VHW come back through the UDP reader.
        assertTrue(MainScreen.runUntil(() -> map.got.containsKey("position") && map.got.get("position")[0] < startLat
                && map.got.keySet().containsAll(Arrays.asList("gps", "heading", "wind", "waterSpeed")), 8000));
        // The position read back must match the service's static latitude to within 0.001.
        assertEquals(NMEA183Service.latitude, map.got.get("position")[0], 0.001);

        // A goto to 50N 2W, about 335 from the boat: its RMB turns the simulated heading from 120 the short way, down.
        MainScreen.targetMidChannel(main);
        openNavigation(main).findViewById(R.id.navigation_goto).performClick();
        // Worked numbers: from 120 to 335 is 145 degrees turning down through 0, against 215
        // degrees turning up, so a heading below 110 shows the turn went down.
        assertTrue(MainScreen.runUntil(() -> NMEA183Service.simulatedHeading < 110, 10000));
    }
}
