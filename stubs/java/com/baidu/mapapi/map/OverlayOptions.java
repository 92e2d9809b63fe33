// Stand-in for the map SDK's OverlayOptions: the description of something to draw on the map, turned into its
// Overlay by BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
