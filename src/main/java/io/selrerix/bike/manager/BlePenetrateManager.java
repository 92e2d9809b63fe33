/*
 * Forwards penetrate payloads between a server channel and BLE without changing them. Server bytes
 * are logged, announced with CodeEvent(1) on the default EventBus and handed to BLEService through
 * a start-service intent. BLE bytes are logged, announced with CodeEvent(2) and published through
 * SelreRixManager, and only a failed publish leaves a log entry.
 */
package io.selrerix.bike.manager;

import android.content.Context;

import io.selrerix.android.manager.SelreRixManager;
import io.selrerix.bike.event.CodeEvent;
import io.selrerix.bike.service.BLEService;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.EventBus;

/**
 * Relays penetrate payloads both ways: bytes from the server go to BLEService, and bytes from BLE
 * are published back over SelreRixManager.
 */
public class BlePenetrateManager {
    private Context context;

    private static BlePenetrateManager instance;

    private BlePenetrateManager(Context c) {
        context = c;
    }

    /**
     * The first caller's Context is kept for the life of the process; later calls return the same
     * instance and ignore their argument.
     */
    public static BlePenetrateManager getInstance(Context c) {
        if (instance == null) {
            instance = new BlePenetrateManager(c);
        }
        return instance;
    }

    /**
     * send ble data to BLEService: raw penetrate
     */
    private void sendToBleService(final byte[] sendData) {
        // A null payload is dropped here, after onReceiveFromServer has already logged it and
        // posted its event.
        if (sendData != null) {
            context.startService(BLEService.createSendDataIntent(context, sendData));
        }
    }

    /**
     * server penetrate message
     */
    public void onReceiveFromServer(byte[] message) {
        Logger.debug("BLEService", "onReceivePenetrateFromServer --> message = " + AppUtils.bytesToHex(message));
        EventBus.getDefault().post(new CodeEvent(1));
        sendToBleService(message);
    }


    /**
     * BLE penetrate message
     */
    public void onReceiveFromBle(final byte[] message) {
        Logger.debug("BLEService", "onReceivePenetrateFromBle --> message = " + AppUtils.bytesToHex(message));
        EventBus.getDefault().post(new CodeEvent(2));
        // A failed publish is not retried; onFailure only logs the payload as hex, and success is
        // silent.
        SelreRixManager.publish(context, ",yble", message, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                Logger.error("BLEService", String.format("penetrate data(%s) to server failed", AppUtils.bytesToHex(message)));
            }
        });
    }
}
