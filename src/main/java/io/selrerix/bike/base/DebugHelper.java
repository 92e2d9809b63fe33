package io.selrerix.bike.base;

import android.content.Context;

/**
 * Holder for debug-mode tools. MyApplication calls init only when debugMode is on; it keeps the
 * application context and starts nothing else.
 */
public class DebugHelper {
    private static DebugHelper instance;

    private Context context;

    public static DebugHelper getInstance() {
        if (instance == null) {
            instance = new DebugHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
