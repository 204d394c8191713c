/*
 * Holds a named, ordered list of waypoints and computes great-circle leg values between them.
 * Waypoint is an inner class, so each waypoint keeps a reference to the Route instance it was
 * constructed in. updateDistances walks the list and stores, on each waypoint after the first, the
 * distance and initial bearing from its predecessor, plus the running total. copy builds a new
 * Route whose Waypoint objects carry the same values.
 */
package com.quariren.android.weather4d;

import java.util.ArrayList;

/**
 * Named route made of waypoints
 */
public final class Route
{
    String name;
    ArrayList<Waypoint> waypoints;

    /**
     * Create a new route
     */
    Route()
    {
        // New routes start with the name "Route" and no waypoints.
        this.name = "Route";
        this.waypoints = new ArrayList<Waypoint>();
    }

    /**
     * Builds fresh Waypoint objects rather than sharing them. Longitudes pass through the
     * constructor again, which leaves an already normalized value unchanged. The route name and
     * each waypoint name must be non-null for new String.
     */
    final Route copy()
    {
    	Route route = new Route();
    	route.name = new String(name);
    	for (Route.Waypoint wp : waypoints)
    	{
    		Route.Waypoint w = new Waypoint(wp.latitude,
    				wp.longitude);
    		w.name = new String(wp.name);
    		w.bearing = wp.bearing;
    		w.distance = wp.distance;
    		w.cumulativeDistance = wp.cumulativeDistance;
    		route.waypoints.add(w);
    	}
    	return route;
    }

    
    /**
     * Recalculate all leg distances and bearings
     */
    final void updateDistances()
    {
        // The for-each loop gives no index, so i tracks the position used to fetch the previous
        // waypoint.
        int i = 0;
        double totalDistance = 0;
        for (Waypoint wp : waypoints) {
            // The first waypoint is skipped and keeps its current values. For legs of 10 and 5,
            // the second and third waypoints get cumulative totals of 10 and 15.
            if (i > 0) {
                Waypoint prev = waypoints.get(i-1);
                double distance = prev.distanceTo(wp);
                double bearing = prev.bearingTo(wp);
                totalDistance += distance;
                wp.distance = distance;
                wp.bearing = bearing;
                wp.cumulativeDistance = totalDistance;
            }
            i++;
        }
    }

    /**
     * Pairs a start waypoint with an end waypoint.
     */
    final class Leg
    {
        Waypoint from;
        Waypoint to;
        Leg(Waypoint f, Waypoint t) {
            from = f;
            to = t;
        }
    }
    
    public final class Waypoint {
        /**
         * Back-reference to the enclosing Route instance this waypoint was constructed in.
         */
        final transient Route route = Route.this;
        double latitude;
        double longitude;
        /**
         * Distance of the leg from the previous waypoint, in the units of distanceTo; 0 until
         * updateDistances sets it.
         */
        double distance;
        /**
         * Initial bearing of that leg in degrees, within 0 up to 360.
         */
        double bearing;
        double cumulativeDistance;
        String name;
        Waypoint(double lat, double lng) {
            latitude = lat;
            // Longitude is kept in (−180, 180]. For example, 190 becomes −170, −190 becomes 170,
            // and 540 becomes 180. Latitude is stored as given.
            longitude = normalizeDegrees(lng);
            if (longitude > 180) {
                longitude -= 360;
            }
            distance = 0;
            bearing = 0;
            cumulativeDistance = 0;
            name = "";
            
        }

        /**
         * Shifts the value by whole turns into the range 0 up to 360, for example −30 to 330 and
         * 720 to 0.
         */
        private static double normalizeDegrees(double degrees) {
            
            while (degrees >= 360) {
                degrees -= 360;
            }
            while (degrees < 0) {
                degrees += 360;
            }
            return degrees;
        
        
        }
        /**
         * Great-circle distance by the spherical law of cosines. The central angle is multiplied
         * by earthRadius, so the result is in that constant's units.
         */
        final double distanceTo(Waypoint wp2)
        {
            double earthRadius = 3443.8444924406044;  // mn

            double longitudePointA = (longitude * Math.PI) / 180;
            double latitudePointA  = (latitude * Math.PI) / 180;
            double longitudePointB = (wp2.longitude * Math.PI) / 180;
            double latitudePointB  = (wp2.latitude * Math.PI) / 180;

            double sinLatitudePointA = Math.sin(latitudePointA);
            double cosLatitudePointA = Math.cos(latitudePointA);
            double sinLatitudePointB = Math.sin(latitudePointB);
            double cosLatitudePointB = Math.cos(latitudePointB);

            double longitudeDelta = longitudePointB - longitudePointA;

            // Wraps the longitude difference into [−π, π). For example, a difference of 350° gives
            // floor(530/360) = 1 and becomes −10°.
            longitudeDelta -= 2 * Math.PI * (Math.floor((longitudeDelta + Math.PI) / (2 * Math.PI)));

            double result = sinLatitudePointA * sinLatitudePointB + cosLatitudePointA *
                            cosLatitudePointB * Math.cos(longitudeDelta);

            // All results must be bound to -1.0 and + 1.0 or ArcCos(result) yields NaN

            result = (result < -1.0) ? -1.0 : (result > 1.0) ? 1.0 : result;

            // acos returns an angle in 0 to π. A quarter circle (π/2) gives about 5409.6 units.
            double centralAngle = Math.acos(result);

            return centralAngle * earthRadius;
        }


        /**
         * Returns the bearing between this waypoint and another
         */
        final double bearingTo(Waypoint wp2) {
            double longPointA = (longitude * Math.PI) / 180.0;
            double latPointA  = (latitude  * Math.PI) / 180.0;
            double longPointB = (wp2.longitude * Math.PI) / 180.0;
            double latPointB  = (wp2.latitude  * Math.PI) / 180.0;
            double deltaLong  = longPointB - longPointA;
            double y = Math.sin(deltaLong) * Math.cos(latPointB);
            double x = (Math.cos(latPointA) * Math.sin(latPointB)) - (Math.sin(latPointA) * 
                                Math.cos(latPointB) * Math.cos(deltaLong));
            double result = Math.atan2(y, x);
            // atan2 returns a value in (−π, π], and this shifts it into 0 up to 2π. For example,
            // −π/2 gives floor(−0.25) = −1, so it becomes 3π/2, or 270°.
            result -= 2.0 * Math.PI * (Math.floor(result / (2.0 * Math.PI)));
            // This factor is 180/π and converts radians to degrees.
            return result * 57.29577951308232;
        }



    }

}
