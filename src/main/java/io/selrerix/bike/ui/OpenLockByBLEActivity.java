/*
 * Unlocks a bike through Bluetooth and the server together: after binding BLEService it scans for
 * the bike's advertised name, connects over GATT, and once services are ready publishes an MQTT
 * unlock request carrying the scanned MAC address. Most stages post a numbered message to a
 * main-thread Handler that raises the progress target (30, 40, 50, 55, then 100) or aborts the
 * flow. Success is taken from a zero response code or from a non-empty riding session found by 5 s
 * polling, and a 20 s timeout starts once the publish succeeds. The running flag, shared with the
 * timer tasks, stops animation when the flow ends.
 */
package io.selrerix.bike.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.daimajia.numberprogressbar.NumberProgressBar;

import io.selrerix.android.manager.SelreRixManager;
import io.selrerix.bike.R;
import io.selrerix.bike.ble.NameFilteredLeScanner;
import io.selrerix.bike.ble.PeriodicLeScanner;
import io.selrerix.bike.bean.UserRidingSessionBean;
import io.selrerix.bike.event.CodeEvent;
import io.selrerix.bike.event.CodeMessageEvent;
import io.selrerix.bike.event.LogoutEvent;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.LocationManager;
import io.selrerix.bike.manager.RidingSessionManager;
import io.selrerix.bike.service.BLEService;
import io.selrerix.bike.utils.Logger;
import io.selrerix.bike.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each GATT callback below only logs and posts a handler message, except onServicesReady, which
 * publishes the request directly.
 */
public class OpenLockByBLEActivity extends Activity implements BLEService.GattStateListener {
    @Bind(R.id.numberbar)
    NumberProgressBar bnp;

    @Bind(R.id.tv_progress)
    TextView progressTv;

    /**
     * Single thread that only schedules timer tasks, so animateProgressTo calls reach the timer in
     * the order they were made.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Starts as the "p_bike_ble_mac_address" extra and is replaced by the found device's address
     * without colons, which publishUnlockRequest sends as mac_addr.
     */
    private String bleMacAddress;
    /**
     * Advertised name the scanner matches, taken from the "p_bike_ble_local_name" extra.
     */
    private String bleLocalName = "";
    private boolean running = true;
    private int progress = 0;
    /**
     * Latest target given to animateProgressTo; each CodeEvent raises it by 5.
     */
    private int targetProgress = 0;
    private int failCode;
    /**
     * Set in onServiceConnected; scanning and connecting go through it, so no BLE step starts
     * before the service binds.
     */
    private BLEService bleService;
    private PeriodicLeScanner scanCallback;
    private String bikeSn = "";

    private Timer timer = new Timer();

    /**
     * Kept so onDestroy can unbind the same connection; onCreate always sets it through
     * bindBleService.
     */
    private ServiceConnection serviceConnection;

    /**
     * Codes: 1, 9 and 16 set progress targets at start, device found and connected; 2 follows a
     * successful publish; 4 is success; 3, 5 and 18 abort; 6 polls; 7 is the 20 s timeout; 8 is
     * the scan timeout; 17 is a disconnect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    startProgressTo30();
                    break;
                case 2:
                    // One successful publish moves the target to 55, arms the 20 s timeout (7) and
                    // starts session polling at once.
                    animateProgressTo(55);
                    sendEmptyMessageDelayed(7, 20 * 1000);
                    pullRidingSession();
                    break;
                case 3:
                    abortUnlock(true);
                    break;
                case 4:
                    onUnlockSuccess();
                    break;
                case 5:
                    // Common failure path for scan timeout, disconnect and failed service
                    // discovery.
                    abortUnlock(true);
                    break;
                case 6:
                    pullRidingSession();
                    break;
                case 7:
                    // Stops polling and the BLE service before the timeout toast; the screen
                    // closes 1.5 s later.
                    cancelUnlock();
                    Toast.makeText(getApplicationContext(), getString(R.string.open_lock_timeout), Toast.LENGTH_SHORT).show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                    break;
                case 8:
                    onScanTimeout();
                    break;
                case 17:
                    onDisconnected();
                    break;
                case 9:
                    startProgressTo40();
                    break;
                case 16:
                    startProgressTo50();
                    break;
                // Used for non-zero response codes, where showFailureReason has already informed
                // the user, so no generic toast is shown.
                case 18:
                    abortUnlock(false);
                    break;

            }
        }
    };

    /**
     * 函数名称 : bindBleService
     * 函数作用 : 绑定蓝牙管理服务;
     */
    private void bindBleService() {
        // Started as well as bound, so under Android rules the service keeps running after
        // onDestroy unbinds it until it is stopped.
        startService(BLEService.createStartIntent(this));

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Logger.log("OpenLockByBLEActivity", "onServiceConnected success");

                bleService = ((BLEService.LocalBinder) iBinder).getService();
                bleService.initialize();
                // Scanning begins only after initialize, so every later BLE step waits for this
                // callback.
                startBleScan();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Logger.log("OpenLockByBLEActivity", "onServiceDisconnected success");
            }
        };

        // BIND_ABOVE_CLIENT ranks the service above this activity when the system reclaims memory.
        bindService(BLEService.createStartIntent(this), serviceConnection, Context.BIND_ABOVE_CLIENT);
    }

    /**
     * Sets a new target and, through the executor, schedules a timer task that starts 1 s later
     * and adds 1 to bar and text every 100 ms until the bar reaches the target or running turns
     * false. Earlier tasks keep going to their own targets, so with targets 30 and 40 both active
     * and the bar at 20, the bar moves 2 per tick.
     */
    private void animateProgressTo(final int target) {
        targetProgress = target;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (running == false) {
                            cancel();
                            return;
                        }

                        if (bnp != null && bnp.getProgress() >= target) {
                            cancel();
                        } else {
                            // The increment runs on the UI thread and rechecks bnp and running,
                            // which may have changed since the timer fired.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bnp != null && running) {
                                        bnp.incrementProgressBy(1);
                                        progress++;
                                        progressTv.setText(getString(R.string.open_lock_process, progress));
                                    }
                                }
                            });
                        }
                    }
                }, 1000, 100);
            }
        });
    }

    /**
     * 函数名称: abortUnlock
     * 函数作用: 中断开锁流程;
     * 函数参数:
     * boolean showToast : 是否显示Toast;
     */
    private void abortUnlock(boolean showToast) {
        // The stop intent with argument 2 goes to the BLE service before running is cleared to
        // halt the progress tasks.
        startService(BLEService.createStopIntent(this, 2));

        running = false;
        if (showToast == true) {
            ToastUtils.showShort(R.string.open_lock_fail);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    /**
     * 函数名称: startBleScan
     * 函数作用: 扫描车子的蓝牙设备
     */
    private void startBleScan() {
        // The scanner matches bleLocalName with a 10 s limit and reports through onDeviceFound and
        // onScanTimeout.
        scanCallback = new NameFilteredLeScanner(bleLocalName, 10 * 1000) {
            @Override
            public void onDeviceFound(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                Logger.log("BLEService", "PeriodNameLeScanCallback --> onDeviceFound, the device broadcast name is " + bleLocalName);
                handler.sendEmptyMessage(9);
                bleMacAddress = device.getAddress();
                // Colons are dropped for the request, e.g. "AA:BB:CC:DD:EE:FF" becomes
                // "AABBCCDDEEFF"; connect below still gets the address with colons.
                bleMacAddress = bleMacAddress.replaceAll(":", "");
                // connect runs on a new thread so the scan callback returns without waiting; this
                // activity receives the result as the GattStateListener.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bleService.connect(device.getAddress(), OpenLockByBLEActivity.this);
                    }
                }).start();

            }

            @Override
            public void onScanTimeout() {
                Logger.log("BLEService",
                        "PeriodNameLeScanCallback --> onScanTimeout, can't find the device that broadcast name is " + bleLocalName);
                // Posted so the timeout is handled on the UI thread.
                handler.sendEmptyMessage(8);
            }
        };

        bleService.startScanWithCallback(scanCallback);
    }

    /**
     * Same mapping as OpenLockActivity, except that code 4 also shows a balance toast before
     * opening the wallet.
     */
    private void showFailureReason() {
        switch (failCode) {
            case 4:
                ToastUtils.showShort(R.string.open_lock_fail_balance_not_enough);
                startActivity(new Intent(this, WalletActivity.class));
                break;
            case 5:
                AccountManager.clearUser();
                AccountManager.clearRegStep();
                EventBus.getDefault().post(new LogoutEvent());

                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("p_reg_pro", true);
                startActivity(intent);
                break;
            case 8:
                ToastUtils.showShort(getString(R.string.open_lock_fail_frezon_account));
                break;
            case 17:
                ToastUtils.showShort(R.string.open_lock_fail_unfinished_session);
                break;
            case 11:
                ToastUtils.showShort(getString(R.string.open_lock_fail_bike_inexistence));
                break;
            case 9:
                ToastUtils.showShort(getString(R.string.open_lock_fail_session_create_failed));
                break;
            case 12:
                ToastUtils.showShort(getString(R.string.open_lock_fail_bike_abnormal_route));
                break;
            case 16:
                ToastUtils.showShort(getString(R.string.open_lock_fail_bike_used_by_other));
                break;
        }
    }

    /**
     * 函数名称: pullRidingSession
     * 函数作用: 尝试拉取当前用户的骑行信息;
     */
    private void pullRidingSession() {
        Logger.log("OpenLockByBLEActivity", "pullingRidingSession");
        // Message 6 calls back here every 5 s until a session, a response, a disconnect or
        // cancelUnlock removes it.
        RidingSessionManager.getInstance().refreshSession(getApplicationContext(), true);
        handler.sendEmptyMessageDelayed(6, 5000);
    }

    private void onUnlockSuccess() {
        // Raises the target to 100 and returns RESULT_OK 1.5 s later; running stays true, so the
        // animation keeps moving until the screen closes.
        animateProgressTo(100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, 1500);
    }

    /**
     * 函数名称: publishUnlockRequest
     * 函数作用: 通过与云端的网络连接，发送配对信息;
     * 函数参数:
     * String bikeSn : 车辆编号；
     */
    private void publishUnlockRequest(String bikeSn) {
        // Called only from onServicesReady, after the GATT link is up; an empty or null serial
        // closes the screen.
        if (TextUtils.isEmpty(bikeSn)) {
            finish();
            return;
        }

        final JSONObject requestMessage = new JSONObject();
        LatLng latLng = LocationManager.getInstance().getLastLatLng();
        try {
            requestMessage.put("u", AccountManager.getToken());
            requestMessage.put("a", 0);
            // By this point the scan has set it to the found device's address without colons.
            requestMessage.put("mac_addr", bleMacAddress);
            if (latLng != null) {
                requestMessage.put("lng", latLng.longitude);
                requestMessage.put("lat", latLng.latitude);
            }

            SelreRixManager.publish(getApplicationContext(), ",ybl/" + bikeSn, requestMessage.toString(), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Logger.log("OpenLockByBLEActivity", "publishUnlockRequest publish success");
                    // Success moves on to message 2; failure posts 3, which aborts with the
                    // failure toast.
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Logger.log("OpenLockByBLEActivity", "publishUnlockRequest publish failed");
                    handler.sendEmptyMessage(3);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数名称: cancelUnlock
     * 函数作用: 取消开锁流程以及骑行流程；
     */
    private void cancelUnlock() {
        // Unlike abortUnlock it does not close the screen; message 7 closes it after its toast.
        running = false;
        handler.removeMessages(6);
        startService(BLEService.createStopIntent(this, 2));
    }

    private void startProgressTo30() {
        animateProgressTo(30);
    }

    private void onScanTimeout() {
        Logger.log("OpenLockByBLEActivity", "onOpenLockScanTimeout");
        // Clears running first so progress stops, then takes the common failure path, which adds
        // the generic failure toast after the scan-timeout one.
        running = false;
        ToastUtils.showShort(R.string.open_lock_scan_timeout);
        handler.sendEmptyMessage(5);
    }

    private void startProgressTo40() {
        animateProgressTo(40);
    }

    private void onDisconnected() {
        // A dropped link removes polling and the 20 s timeout before failing, so neither fires
        // after the abort.
        handler.removeMessages(6);
        handler.removeMessages(7);
        handler.sendEmptyMessage(5);
    }

    private void startProgressTo50() {
        animateProgressTo(50);
    }

    @Override
    public void onGattConnected(String deviceAddress) {
        Logger.log("OpenLockByBLEActivity", "connected --> deviceAddress = " + deviceAddress);
        // Posting 16 moves the target to 50 on the UI thread.
        handler.sendEmptyMessage(16);
    }

    @Override
    public void onGattDisconnected(String deviceAddress) {
        Logger.log("OpenLockByBLEActivity", "disconnected --> deviceAddress = " + deviceAddress);
        handler.sendEmptyMessage(17);
    }

    @Override
    public void onServicesReady(String deviceAddress) {
        Logger.log("OpenLockByBLEActivity", "onServicesDiscovered --> deviceAddress = " + deviceAddress);
        // Finished service discovery is what triggers the unlock request.
        publishUnlockRequest(bikeSn);
    }

    @Override
    public void onServicesDiscoveryFailed(String deviceAddress) {
        Logger.log("OpenLockByBLEActivity", "onServicesDiscoveredFail --> deviceAddress = " + deviceAddress);
        handler.sendEmptyMessage(5);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBLEDataTransmissionEventOccuer(CodeEvent event) {
        // Each data-transfer event extends the animation 5 past the last target; after 55, two
        // events set 60 and then 65.
        animateProgressTo(targetProgress + 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_lock);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        if (getIntent() != null) {
            bikeSn = getIntent().getStringExtra("p_bike_sn");
            bleMacAddress = getIntent().getStringExtra("p_bike_ble_mac_address");
            bleLocalName = getIntent().getStringExtra("p_bike_ble_local_name");
        }

        // Progress toward 30 starts before the service binds; no deadline is armed here, so the
        // scanner's 10 s limit is the first one.
        handler.sendEmptyMessage(1);

        bindBleService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending polling, the timeout and progress ticks end with the screen.
        handler.removeCallbacksAndMessages(null);
        timer.cancel();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSessionResult(UserRidingSessionBean session) {
        // A non-empty session id counts as success and cancels the timeout and polling before
        // message 4.
        if (!TextUtils.isEmpty(session.getSession_id())) {
            handler.removeMessages(7);
            handler.removeMessages(6);
            handler.sendEmptyMessage(4);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockResponse(CodeMessageEvent event) {
        Logger.log("OpenLockByBLEActivity", "onUnlockResponse --> response = " + event.code);
        // Any response stops polling and the 20 s timeout.
        handler.removeMessages(6);
        handler.removeMessages(7);
        switch (event.code) {
            case 0:
                handler.sendEmptyMessage(4);
                break;
            default:
                failCode = event.code;
                showFailureReason();
                // Aborts without the generic toast because the reason was already shown, then
                // sends the stop intent with argument 0 rather than the 2 used in abortUnlock.
                handler.sendEmptyMessage(18);
                startService(BLEService.createStopIntent(this, 0));
                break;
        }

    }
}
