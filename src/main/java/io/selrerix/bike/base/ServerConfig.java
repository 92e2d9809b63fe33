/*
 * Keeps log settings in memory, mirrored from the app.serverconfig shared preferences: retention
 * in days, an on/off switch, the upload interval and whether files are deleted after upload. The
 * single instance registers itself as a preference listener and reloads every field whenever any
 * key changes. fetchLogConfig asks the log server for new values and stores them through SpUtils;
 * on error the current values stay.
 */
package io.selrerix.bike.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import io.selrerix.bike.bean.LogConfig;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

public class ServerConfig implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static ServerConfig instance;
    private final SharedPreferences preferences;
    /**
     * Field defaults equal the fallbacks in loadPreferences, so values don't jump on the first
     * load.
     */
    public int logTtlDays = 7;
    public boolean logEnabled = true;
    public long logIntervalMillis = DateUtils.DAY_IN_MILLIS;
    public boolean deleteAfterUpload = true;

    private ServerConfig(SharedPreferences preferences) {
        this.preferences = preferences;
        this.preferences.registerOnSharedPreferenceChangeListener(this);

        // Loaded once at construction so the fields hold stored values before any change arrives.
        loadPreferences(this.preferences);
    }

    private void loadPreferences(SharedPreferences preferences) {
        logTtlDays = preferences.getInt("log_ttl", 7);
        logEnabled = preferences.getBoolean("log_global_switch", true);
        logIntervalMillis = preferences.getLong("log_global_interval", DateUtils.DAY_IN_MILLIS);
        deleteAfterUpload = preferences.getBoolean("log_global_delete_after_upload", true);
    }

    public static ServerConfig getInstance() {
        if (instance == null) {
            // Created lazily from the application instance, so this needs MyApplication.onCreate
            // to have set it.
            instance = new ServerConfig(MyApplication.getInstance().getSharedPreferences("app.serverconfig", Context.MODE_PRIVATE));
        }

        return instance;
    }

    /**
     * Called from MyApplication.onCreate; does nothing if an instance already exists.
     */
    static void init(Context context) {
        if (instance == null) {
            instance = new ServerConfig(context.getSharedPreferences("app.serverconfig", Context.MODE_PRIVATE));
        }
    }

    static void fetchLogConfig() {
        Map<String, String> params = new HashMap<>();
        // The user id is sent as the phone parameter.
        params.put("phone", AccountManager.getUid());
        params.put("appkey", AppUtils.getSelrerixAppKey());

        NetworkManager.getObject("https://log.bikes.example/log_config", params, LogConfig.class, new DefaultCallback<LogConfig>() {
            @Override
            public void onError(int code, String message) {
                // just keep current
            }

            @Override
            public void onResult(LogConfig result) {
                super.onResult(result);
                // The server's debug flag drives the global log switch.
                SpUtils.putBoolean(MyApplication.getInstance(), "log_global_switch", result.isDebug());
                SpUtils.putLong(MyApplication.getInstance(), "log_global_interval", result.getTime_interval());
                SpUtils.putBoolean(MyApplication.getInstance(), "log_global_delete_after_upload", result.isDelete_after_upload());
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reloads all four fields whatever key changed. Android holds preference listeners weakly,
        // so the static instance reference is what keeps this listener alive.
        loadPreferences(sharedPreferences);
    }
}
