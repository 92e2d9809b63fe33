/*
 * Relays three riding broadcasts to RidingService by starting it with an explicit intent whose
 * action names the task: start tracking, pull the session, or refresh BLE riding data. Any other
 * action does nothing. startService hands each intent to the service's onStartCommand and creates
 * the service first if it is not running.
 */
package io.selrerix.bike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.selrerix.bike.service.RidingService;

public class RidingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("io.selrerix.bike.riding".equals(action)) {
            // setClass makes the intent explicit, so only RidingService receives it, whatever
            // other components declare the same action.
            Intent startTask = new Intent();
            startTask.setClass(context, RidingService.class);
            startTask.setAction("io.selrerix.bike.ride.stat_track");
            context.startService(startTask);
        }
        // Each check is separate, but the three action strings differ, so one broadcast starts at
        // most one task.
        if ("io.selrerix.bike.riding.session_pulling".equals(action)) {
            Intent pullSession = new Intent();
            pullSession.setClass(context, RidingService.class);
            pullSession.setAction("io.selrerix.bike.ride.pulling_session");
            context.startService(pullSession);
        }
        if ("io.selrerix.bike.riding.refresh_ble_riding".equals(action)) {
            Intent refreshBleRiding = new Intent();
            refreshBleRiding.setClass(context, RidingService.class);
            refreshBleRiding.setAction("io.selrerix.bike.refresh_ble_riding_data");
            context.startService(refreshBleRiding);
        }
    }
}
