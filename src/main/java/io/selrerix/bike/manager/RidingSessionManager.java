/*
 * Tracks whether the signed-in user has an active ride, using the server's session endpoint. The
 * lazily created singleton refreshes once when constructed. When the server reports a ride,
 * refreshSession records the session fields and starts the BLE service to restore the lock
 * connection. When it reports none, the session is cleared; if a ride was in progress, the BLE
 * service is also stopped and a LockEvent is posted. With fetchNew true, the outcome is also
 * posted on EventBus, as the session or an empty UserRidingSessionBean.
 */
package io.selrerix.bike.manager;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.base.MyApplication;
import io.selrerix.bike.bean.UserRidingSessionBean;
import io.selrerix.bike.event.LockEvent;
import io.selrerix.bike.service.BLEService;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.Logger;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录骑行session的管理单例，用于是否在骑行状态的判断
 */
public class RidingSessionManager {
    /**
     * state mirrors session: RIDING whenever session is set, NOT_RIDING after it is cleared.
     */
    private enum RidingState {
        RIDING,
        NOT_RIDING,
    }

    /**
     * 当前骑行的session
     *
     */
    private UserRidingSessionBean session = null;

    /**
     * 当前用户的状态(骑行状态，非骑行状态)
     */
    private RidingState state = RidingState.NOT_RIDING;

    private static RidingSessionManager instance = null;

    private RidingSessionManager() {
        refreshSession(MyApplication.getInstance(), false);
    }

    /**
     * Created lazily without locking; the constructor issues the first refresh with fetchNew
     * false, so that refresh posts no session event.
     */
    public static RidingSessionManager getInstance() {
        if(instance == null) instance = new RidingSessionManager();
        return instance;
    }

    /**
     * Restores the BLE connection only when connectionState is STATE_DISCONNECTED, so repeated
     * refreshes do not restart a live connection.
     */
    private void startBleService(String bleName) {
        if (BLEService.connectionState == BluetoothProfile.STATE_DISCONNECTED)
            MyApplication.getInstance().startService(BLEService.createRestoreIntent(MyApplication.getInstance(), bleName));
    }


    /**
     * 从服务器刷新骑行session的状态
     * @param fetchNew 为true时通过EventBus发送刷新后的session
     */
    public void refreshSession(Context context, final boolean fetchNew) {
        // Logged-out users get no request and no event, even when fetchNew is true.
        if(!AccountManager.isLoggedIn()) return;

        Map<String, String> params = new HashMap<>();

        params.put("appkey", AppUtils.getSelrerixAppKey());

        NetworkManager.getString("https://api.example:8090/session", params, new DefaultCallback() {

            @Override
            public void onError(int code, String error) {
                // Only 404 and the server-error status count as "no session". Any other failure
                // leaves session and state as they were.
                if (code == HttpURLConnection.HTTP_NOT_FOUND || code == NetworkManager.STATUS_SERVER_ERROR) {
                    if (fetchNew) {
                        EventBus.getDefault().post(new UserRidingSessionBean());
                    }
                    // A ride that was active locally but is gone on the server ends here. The BLE
                    // service is stopped, and a LockEvent carrying the old session id is posted
                    // before session is cleared.
                    if (state == RidingState.RIDING) {
                        LockEvent event = new LockEvent();
                        event.s = session.getSession_id();

                        MyApplication.getInstance().startService(BLEService.createStopIntent(MyApplication.getInstance(), 2));
                        EventBus.getDefault().post(event);
                    }

                    session = null;
                    state = RidingState.NOT_RIDING;
                }
            }

            @Override
            public void onSuccess(String resultString) {
                Logger.log("RidingSessionManager", "updateUserRidingSession ==> url = https://api.example:8090/session, response = " + resultString);
                try {
                    JSONObject obj = new JSONObject(resultString);

                    // Any other status leaves session and state unchanged.
                    if(obj.getInt("status") == NetworkManager.STATUS_SUCCESS) {
                        JSONObject data = obj.getJSONObject("session");
                        // A session object with none of the four keys means there is no ride.
                        if(!data.has("s") && !data.has("l") && !data.has("start") &&
                                !data.has("ble_broadcast_name")) {
                            if (fetchNew) {
                                EventBus.getDefault().post(new UserRidingSessionBean());
                            }
                            if (state == RidingState.RIDING) {
                                LockEvent event = new LockEvent();
                                event.s = session.getSession_id();

                                MyApplication.getInstance().startService(BLEService.createStopIntent(MyApplication.getInstance(), 2));
                                EventBus.getDefault().post(event);
                            }

                            session = null;
                            state = RidingState.NOT_RIDING;
                        } else {
                            // A new bean is built on each refresh, so repeated refreshes during
                            // one ride replace the object that getSession returned earlier.
                            session = new UserRidingSessionBean();

                            session.setBike_sn(data.getString("l"));
                            session.setSession_id(data.getString("s"));

                            session.setSession_create_at(data.getString("start"));
                            String bleName = data.getString("ble_broadcast_name");

                            state = RidingState.RIDING;
                            startBleService(bleName);

                            if (fetchNew) {
                                EventBus.getDefault().post(session);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public UserRidingSessionBean getSession() {
        return session;
    }

    /**
     * Tests session rather than state; the two are always set together.
     */
    public boolean isRiding() {
        return session != null;
    }
}
