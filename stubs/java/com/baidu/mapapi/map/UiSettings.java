// Stand-in for the map SDK's UiSettings: keeps the switches of the map's gestures and controls.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
