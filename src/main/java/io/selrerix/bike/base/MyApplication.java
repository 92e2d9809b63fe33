/*
 * Application entry point that starts shared services once per process. It stores itself as the
 * static instance, then sets up server config, log upload, the message broker, networking and
 * account state, initialises the map and share SDKs, and finally fetches remote log settings.
 * Order matters: ServerConfig.getInstance and the fetchLogConfig callback reach the app through
 * getInstance, which returns null until instance is set.
 */
package io.selrerix.bike.base;

import android.app.Application;
import android.os.StrictMode;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.mob.MobSDK;

import io.selrerix.android.manager.SelreRixManager;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.LogUploadManager;
import io.selrerix.bike.manager.NetworkManager;

public class MyApplication extends Application {
    private static MyApplication instance;
    private static LocationClient locationClient = null;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Needs onCreate to have run, since it builds on instance's application context; each call
     * returns a new client.
     */
    public static LocationClient createLocationClient() {
        if (locationClient == null) {
            locationClient = new LocationClient(instance.getApplicationContext());
        }

        return new LocationClient(instance.getApplicationContext());
    }

    private void initMessageService() {
        SelreRixManager.setBroker(getApplicationContext(), "tcp://203.0.113.10:1883");
        SelreRixManager.start(getApplicationContext());
    }

    private boolean debugMode = true;

    @Override
    public void onCreate() {
        // Forced to false here, so the StrictMode and DebugHelper block below does not run.
        debugMode = false;
        if (debugMode) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());

            DebugHelper.getInstance().init(getApplicationContext());
        }

        super.onCreate();

        // Set before the calls below because ServerConfig and its fetch callback read it through
        // getInstance.
        instance = this;
        ServerConfig.init(this);

        LogUploadManager.start();

        initMessageService();
        NetworkManager.init(this);

        AccountManager.refresh();

        SDKInitializer.initialize(this);
        MobSDK.init(this);
        ShareSDK.initSDK(this);

        // Runs last, after networking and account state are set up, since the request uses both.
        ServerConfig.fetchLogConfig();
    }
}
