// Stand-in for the search SDK's BikingRouteLine: a cycling route (see RouteLine). The code requests no
// cycling route, so none is made by the stand-in search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

public class BikingRouteLine extends RouteLine {
    BikingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
        super(starting, terminal, distance, duration);
    }
}
