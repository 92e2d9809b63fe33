/*
 * Handles push-message broadcasts by topic. For topic ",yblc" it parses the text message as JSON
 * and dispatches on its status code: status 13 refreshes the riding session through
 * RidingSessionManager, and any other status is posted on EventBus as a CodeMessageEvent with its
 * optional description. For topic ",yble" it hands the binary payload to BlePenetrateManager, the
 * same manager BLEReceiver feeds with bytes coming from the bike. Messages on other topics, and
 * JSON without a status field, are logged and dropped.
 */
package io.selrerix.bike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.selrerix.bike.base.MyApplication;
import io.selrerix.bike.event.CodeMessageEvent;
import io.selrerix.bike.manager.RidingSessionManager;
import io.selrerix.bike.manager.BlePenetrateManager;
import io.selrerix.bike.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云巴消息接收器
 */
public class YBReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("YBReceiver", "onReceive --> action = " + intent.getAction());
        // Only this action is handled; every broadcast is still logged first, whatever its action.
        if ("io.selrerix.android.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
            String topic = intent.getStringExtra("topic");
            String message = intent.getStringExtra("message");
            byte[] binaryMessage = intent.getByteArrayExtra("binary_message");
            Logger.debug("YBReceiver", "onReceiveMessage --> message = " + message);
            Logger.debug("BLEService", "onReceiveMessage --> message = " + message);
            /**
             * 云巴消息
             */
            if (",yblc".equals(topic)) {
                try {
                    // A malformed message throws JSONException here, which the catch prints before
                    // returning without posting anything.
                    JSONObject bodyJSON = new JSONObject(message);
                    if (bodyJSON.has("status")) {
                        int code = bodyJSON.getInt("status");
                        // desc stays empty when the message has no desc field, so CodeMessageEvent
                        // gets a non-null string either way.
                        String desc = "";
                        if (bodyJSON.has("desc")) {
                            desc = bodyJSON.getString("desc");
                        }

                        switch (code) {
                            // Status 13 is consumed here and not posted, so EventBus subscribers
                            // never receive a CodeMessageEvent with that code.
                            case 13:
                                RidingSessionManager.getInstance().refreshSession(context, false);
                                break;
                            default:
                                EventBus.getDefault().post(new CodeMessageEvent(code, desc));
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            /**
             * 云巴透传消息
             */
            else if (",yble".equals(topic)) {
                // binary_message comes from getByteArrayExtra, which gives null when the sender
                // put no such extra; the value is forwarded as is.
                BlePenetrateManager.getInstance(MyApplication.getInstance()).onReceiveFromServer(binaryMessage);
            }
        }
    }
}
