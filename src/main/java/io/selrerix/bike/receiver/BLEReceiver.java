/*
 * Turns broadcasts sent by BLEService into app-side actions. Unlock and lock actions become
 * LevelEvent posts on the default EventBus, raw notification bytes go to BlePenetrateManager, and
 * status codes become CountEvent posts. Each action check is separate, so one broadcast can run
 * more than one branch.
 */
package io.selrerix.bike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.selrerix.bike.base.MyApplication;
import io.selrerix.bike.event.CountEvent;
import io.selrerix.bike.event.LevelEvent;
import io.selrerix.bike.manager.BlePenetrateManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 用来接收来自BLEService提供的广播
 */
public class BLEReceiver extends BroadcastReceiver {
    public BLEReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("io.selrerix.bike.BLE_UNLOCK_SUCCESS".equals(action)) {
            EventBus.getDefault().post(new LevelEvent(1));
        }

        // A BLE_LOCK broadcast matches both this check and the next one, so it posts LevelEvent 2
        // and then LevelEvent 3, in that order.
        if ("io.selrerix.bike.BLE_LOCK".equals(action)) {
            EventBus.getDefault().post(new LevelEvent(2));
        }
        if ("io.selrerix.bike.BLE_LOCK".equals(action)) {
            EventBus.getDefault().post(new LevelEvent(3));
        }
        if ("io.selrerix.bike.BLE_DATA_AVAILABLE".equals(action)) {
            // extra_data holds the bytes that BLEService.notifyDataReceived put there;
            // getByteArrayExtra gives null if the extra is absent, and the value is handed on as
            // is.
            byte[] value = intent.getByteArrayExtra("extra_data");
            BlePenetrateManager.getInstance(MyApplication.getInstance()).onReceiveFromBle(value);
        }
        if ("io.selrerix.bike.BLE_STATUS_CHANGED".equals(action)) {
            // The code comes from BLEService.broadcastStatus; a broadcast without the extra yields
            // 0, which is still posted as a CountEvent.
            int statusCode = intent.getIntExtra("extra_data", 0);
            EventBus.getDefault().post(new CountEvent(statusCode));
        }
    }
}
