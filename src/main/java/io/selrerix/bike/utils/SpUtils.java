/*
 * Wraps two SharedPreferences files, each opened lazily on first use and cached in a static field.
 * Strings are read from and written to the server-config file, while longs and booleans are
 * written only to the app-config file. A value stored in one file cannot be read through the
 * other's helpers. Writes use commit and swallow every Throwable, so failures are silent.
 */
package io.selrerix.bike.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    /**
     * Cached on the first call; once it is set, the context passed later is not used.
     */
    private static SharedPreferences sServerConfigPrefs = null;
    private static SharedPreferences mAppConfigPrefs = null;

    private static SharedPreferences getServerConfigPrefs(Context context) {
        if (null == sServerConfigPrefs) {
            sServerConfigPrefs = context.getSharedPreferences("mqpush.serverconfig", Context.MODE_PRIVATE);
        }
        return sServerConfigPrefs;
    }

    public static String getString(Context context, String key, String default_val) {
        SharedPreferences preferences = getServerConfigPrefs(context);
        // Returns default_val when the key is absent.
        return preferences.getString(key, default_val);
    }

    public static void putString(Context context, String key, String val) {
        try {
            SharedPreferences preferences = getServerConfigPrefs(context);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(key, val);
            // commit writes synchronously on the calling thread.
            edit.commit();
        } catch (Throwable ignored) {

        }
    }

    public static void putLong(Context context, String key, long val) {
        try {
            // Longs go to the app-config file, not the file that getString reads.
            SharedPreferences preferences = getAppConfigPrefs(context);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putLong(key, val);
            edit.commit();
        } catch (Throwable ignored) {

        }
    }

    public static void putBoolean(Context context, String key, boolean val) {
        try {
            SharedPreferences preferences = getAppConfigPrefs(context);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(key, val);
            edit.commit();
        } catch (Throwable ignored) {

        }
    }

    private static SharedPreferences getAppConfigPrefs(Context context) {
        // Private mode keeps the file readable only by this app.
        if (null == mAppConfigPrefs) {
            mAppConfigPrefs = context.getSharedPreferences("app.serverconfig", Context.MODE_PRIVATE);
        }
        return mAppConfigPrefs;
    }

}
