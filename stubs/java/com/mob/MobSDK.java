// Stand-in for the Mob SDK's MobSDK: nothing to set up, as no Mob service is reachable here.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
