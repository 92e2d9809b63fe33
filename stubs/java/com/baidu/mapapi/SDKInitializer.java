// Stand-in for the map SDK's initializer. The stand-in map has no native engine or key check, so there is
// nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
