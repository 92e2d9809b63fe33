/*
 * Draws a cycling route with the shared RouteOverlay drawing; setRouteLine only stores the line,
 * so call it before addToMap.
 */
package io.selrerix.bike.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.BikingRouteLine;

/**
 * 骑行路线覆盖物
 */
public class BikingRouteOverlay extends RouteOverlay {
    public BikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setRouteLine(BikingRouteLine routeLine) {
        this.routeLine = routeLine;
    }
}
