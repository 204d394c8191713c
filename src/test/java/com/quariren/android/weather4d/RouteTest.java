/*
 * Checks that Route.updateDistances fills each waypoint's leg distance, bearing and running total,
 * using three waypoints built as inner-class instances of one route.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RouteTest {
    @Test
    public void legsAddUpAlongTheRoute() {
        Route route = new Route();
        route.waypoints.add(route.new Waypoint(0, 0));
        // The first argument is latitude: from (0, 0) to (1, 0) the leg runs due north, so its
        // bearing is 0.
        route.waypoints.add(route.new Waypoint(1, 0));
        route.waypoints.add(route.new Waypoint(1, 361));
        route.updateDistances();
        // one degree of arc is 60.1 nm at this earth radius; 361 wraps to 1
        assertEquals(60.1, route.waypoints.get(1).distance, 0.05);
        assertEquals(0, route.waypoints.get(1).bearing, 0.01);
        assertEquals(90, route.waypoints.get(2).bearing, 0.5);
        // The running total at the third point adds both legs of about one degree, so about 120.2
        // nm.
        assertEquals(60.1 + 60.1, route.waypoints.get(2).cumulativeDistance, 0.1);
    }
}
