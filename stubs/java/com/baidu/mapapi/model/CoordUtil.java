// Stand-in for the map SDK's CoordUtil: turns a LatLng into a Point and gives the great-circle (haversine)
// distance in metres between two points.
package com.baidu.mapapi.model;

import com.baidu.mapapi.model.inner.Point;

public class CoordUtil {
    private static final double EARTH_RADIUS = 6371008.8;

    public static Point ll2point(LatLng latLng) {
        return new Point(latLng.longitude, latLng.latitude);
    }

    public static double getDistance(Point p1, Point p2) {
        double lat1 = Math.toRadians(p1.y);
        double lat2 = Math.toRadians(p2.y);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(p2.x - p1.x);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
