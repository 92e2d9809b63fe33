// Stand-in for the map SDK's inner Point. Here it keeps the coordinates in degrees: x is the longitude, y the
// latitude.
package com.baidu.mapapi.model.inner;

public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
