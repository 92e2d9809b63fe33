/*
 * Keeps a Baidu walking route for the RouteOverlay base class by storing the line in its inherited
 * routeLine field.
 */
package io.selrerix.bike.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * 步行路线覆盖物
 */
public class WalkingRouteOverlay extends RouteOverlay {
    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setRouteLine(WalkingRouteLine routeLine) {
        this.routeLine = routeLine;
    }
}
