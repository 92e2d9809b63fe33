/*
 * Base for the walking and cycling overlays: a subclass stores a route line, buildOverlayOptions
 * turns it into one straight polyline, and the inherited draw, clear and zoom calls put it on the
 * map under shorter names. Clicks on its markers or line are not consumed.
 */
package io.selrerix.bike.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 路线覆盖物: one polyline from the route's starting node to its terminal node.
 */
public abstract class RouteOverlay extends OverlayManager {
    /**
     * Package-private so the typed setters of the subclasses can fill it; null means nothing is
     * drawn.
     */
    RouteLine routeLine;
    /**
     * Stays 0, a fully transparent ARGB colour, until setColor is called.
     */
    private int color;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public List<OverlayOptions> buildOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (routeLine != null) {
            // Only the two end points are joined, so the line is straight whatever turns the route
            // takes.
            options.add(new PolylineOptions().width(10).color(color)
                    .points(Arrays.asList(routeLine.getStarting().getLocation(), routeLine.getTerminal().getLocation())));
        }
        return options;
    }

    public void addToMap() {
        drawOverlays();
    }

    public void removeFromMap() {
        clearOverlays();
    }

    public void zoomToSpan() {
        zoomToOverlays();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click to other listeners on the map.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
