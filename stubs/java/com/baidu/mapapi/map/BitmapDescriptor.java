// Stand-in for the map SDK's BitmapDescriptor: names the picture of a marker (a drawable id or an asset
// file). Nothing is loaded or drawn, so recycle() only marks it as released.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;
    private final String assetName;
    private boolean recycled = false;

    BitmapDescriptor(int resourceId, String assetName) {
        this.resourceId = resourceId;
        this.assetName = assetName;
    }

    public void recycle() {
        recycled = true;
    }
}
