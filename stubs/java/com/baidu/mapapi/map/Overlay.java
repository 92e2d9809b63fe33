// Stand-in for the map SDK's Overlay: something drawn on a map. remove() takes it off the map it was added
// to.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }
}
