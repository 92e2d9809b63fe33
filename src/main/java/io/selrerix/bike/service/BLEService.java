/*
 * Runs the bike's Bluetooth LE link as an Android service driven mostly by start intents:
 * onStartCommand reads the action and scans, connects, sends bytes, restores a connection or shuts
 * down. Two methods build GATT callbacks. initBluetooth serves the unlock, reconnect and scan
 * actions and sends an init packet once notifications are enabled. initialize serves the restore
 * action and connect, reporting progress to a GattStateListener and through status broadcasts.
 * Both share bluetoothGatt, the two characteristics and the static connectionState, and a
 * connection uses whichever callback gattCallback held when it was opened. Notification bytes
 * leave as a BLE_DATA_AVAILABLE broadcast, and state changes as BLE_STATUS_CHANGED with an integer
 * code.
 */
package io.selrerix.bike.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import io.selrerix.android.manager.SelreRixManager;
import io.selrerix.bike.R;
import io.selrerix.bike.base.Constants;
import io.selrerix.bike.bean.UserRidingSessionBean;
import io.selrerix.bike.ble.NameFilteredLeScanner;
import io.selrerix.bike.ble.PeriodicLeScanner;
import io.selrerix.bike.manager.RidingSessionManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.ServerSimulatorForBLE;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.Logger;
import io.selrerix.bike.utils.ToastUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BLEService : Bluetooth Low Energy service
 */
public class BLEService extends Service {

    /**
     * The standard client characteristic configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it on the notify characteristic makes the peripheral push value
     * changes.
     */
    public static final UUID notificationDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * onServicesDiscovered looks up both characteristics below under this service; writes go to
     * fff1 and notifications arrive on fff2.
     */
    public static final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID notifyCharacteristicUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID writeCharacteristicUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * Static and public, so it is shared across instances and readable from outside. It is written
     * by both callback sets, by connect and by destroyConnection, so it reflects the latest
     * transition seen by whichever path ran.
     */
    public static int connectionState = BluetoothProfile.STATE_DISCONNECTED; // 连接状态
    /**
     * Written only by stateReceiver from ACTION_STATE_CHANGED, so it holds the int default 0 until
     * the adapter first changes state while the service runs.
     */
    public static int bluetoothState; // 蓝牙开启状态

    /**
     * Set to 1 by the reconnect action and back to 0 only by the unlock action. While it is 1, the
     * initBluetooth callback logs notification bytes without broadcasting them. It is volatile
     * because GATT callbacks read it on a thread other than the one running onStartCommand.
     */
    private volatile int reconnecting = 0;
    /**
     * Last newState seen by the initBluetooth callback; the reconnect action is ignored while it
     * equals STATE_CONNECTED.
     */
    private int gattState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Returned to every bound client, which then calls connect, sendData and the scan methods
     * directly on this instance.
     */
    private final IBinder binder = new LocalBinder(this);

    /**
     * 扫描到目标设备后置为 true，避免重复连接
     */
    private AtomicBoolean deviceFound = new AtomicBoolean(false);

    /**
     * The intent has no action, so onStartCommand only re-broadcasts the adapter state for it.
     */
    public static Intent createStartIntent(Context context) {
        return new Intent(context, BLEService.class);
    }

    /**
     * delay is in seconds; onStartCommand multiplies it by 1000 before posting the disconnect and
     * stopSelf, so a delay of 3 closes the link after 3000 ms.
     */
    public static Intent createStopIntent(Context context, int delay) {
        Intent intent = new Intent("io.selrerix.bike.stop_ble");
        intent.setClass(context, BLEService.class);
        intent.putExtra("extra_ble_close_with_delay", delay);
        return intent;
    }

    /**
     * bleName is the advertised name that NameFilteredLeScanner matches in the restore action.
     */
    public static Intent createRestoreIntent(Context context, String bleName) {
        Intent intent = new Intent("io.selrerix.bike.restore");
        intent.setClass(context, BLEService.class);
        intent.putExtra("extra_ble_local_name", bleName);
        return intent;
    }

    /**
     * onStartCommand writes these bytes about 500 ms after delivery, and only if a write
     * characteristic and a GATT exist by then.
     */
    public static Intent createSendDataIntent(Context context, byte[] data) {
        Intent intent = new Intent("io.selrerix.bike.ble_send_data");
        intent.setClass(context, BLEService.class);
        intent.putExtra("p_ble_to_send", data);
        return intent;
    }

    /**
     * 连接蓝牙设备
     *
     * @param address 蓝牙设备的地址
     */
    private void connectDevice(final String address) {
        // An empty or null address, or an adapter that initBluetooth never set, shows a toast and
        // connects nothing.
        if (bluetoothAdapter != null && !TextUtils.isEmpty(address)) {
            try {
                // Any existing GATT is disconnected, closed and dropped first, so one connection
                // object lives at a time; errors during teardown are printed and ignored.
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // new Handler() binds to the calling thread's Looper, so the caller needs one; the new
            // connection starts 500 ms after the teardown above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
                    if (bluetoothDevice != null) {
                        // autoConnect is false, so the stack makes one direct attempt. Results go
                        // to the current gattCallback, which initBluetooth has built on every path
                        // that reaches here.
                        bluetoothGatt = bluetoothDevice.connectGatt(BLEService.this, false, gattCallback);
                    } else {
                        Logger.info("BLEService", getString(R.string.empty_remote_ble_device));
                        ToastUtils.showShort(R.string.empty_remote_ble_device);
                    }
                }
            }, 500L);// 重新延迟连接

        } else {
            Logger.info("BLEService", getString(R.string.empty_ble_adapter_or_ble_mac_address));
            ToastUtils.showShort(R.string.empty_ble_adapter_or_ble_mac_address);
        }
    }

    /**
     * 广播 ACTION_BLE_STATUS_CHANGED
     *
     * @param statusCode 状态码
     */
    private void broadcastStatus(String action, int statusCode) {
        Logger.debug("BLEService", String.format("broadcastBluetoothLeEvent --> action = %s, statusCode = %d", action, statusCode));
        final Intent intent = new Intent(action);
        intent.putExtra("extra_data", statusCode);
        // setPackage limits delivery to receivers in this app, such as BLEReceiver, which posts
        // the extra_data code as a CountEvent.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 广播 ACTION_BLE_DATA_AVAILABLE
     * 蓝牙接收到数据
     *
     * @param data 数据
     */
    private void notifyDataReceived(byte[] data) {
        Logger.debug("BLEService", "notifyDataReceivedBySendBroadcast: " + AppUtils.bytesToHex(data));
        final Intent intent = new Intent("io.selrerix.bike.BLE_DATA_AVAILABLE");
        intent.putExtra("extra_data", data);
        // An intent filter matches only if it lists every category of the intent, so receivers of
        // BLE_DATA_AVAILABLE must declare the package name as a category.
        intent.addCategory(getPackageName());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * The one live GATT connection; connectDevice and connect each close the previous one before
     * storing a new one.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Captured by connectGatt when a connection opens. initBluetooth and initialize each overwrite
     * it with their own callback set, which changes only later connections.
     */
    private BluetoothGattCallback gattCallback;


    /**
     * Called before every unlock, reconnect and scan action. It reuses the cached
     * BluetoothManager, re-reads the adapter and builds new scan and GATT callbacks each time.
     */
    private void initBluetooth() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                final String address = device.getAddress();
                String name = device.getName();
                // Only the first advertisement named Constants.bleDeviceName in a scan triggers a
                // connection; later matches are ignored while deviceFound is true.
                if (Constants.bleDeviceName.equals(name) && !deviceFound.get()) {
                    // startScan clears this flag, so each new scan can start at most one
                    // connection.
                    deviceFound.set(true);
                    // 1. stop scan
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    // 2. return to main and connect ble
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // connectDevice runs from a Handler bound to the scan callback's
                            // thread; it tears down any old GATT and connects 500 ms later.
                            connectDevice(address);
                        }
                    });
                }
                // Every advertisement is logged, whether it matched or not.
                Logger.info("BLEService", "ble mac address = " + address + " ble name = " + name);
            }
        };

        gattCallback = new BluetoothGattCallback() {
            /**
             * 特征改变 注意 这里接收数据的时候 还要结合descriptor 估计是设置了notification之后这里才执行
             * @param gatt gatt实例
             * @param characteristic ble characteristic
             */
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] value = characteristic.getValue();
                Logger.debug("BLEService", "onCharacteristicChanged --> value = " + AppUtils.bytesToHex(value));
                // While reconnecting is 1 the bytes are only logged, so BLEReceiver and
                // BlePenetrateManager never see them.
                if (reconnecting == 0) {
                    notifyDataReceived(value);
                }
            }

            /**
             * 特征读
             * @param gatt gatt实例
             * @param characteristic 特征
             * @param status status
             */
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                Logger.info("BLEService", "onCharacteristicRead status = " + status);
                super.onCharacteristicRead(gatt, characteristic, status);
            }

            /**
             * 特征写（写数据）
             * @param gatt gatt实例
             * @param characteristic 特征
             * @param status status
             */
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                Logger.info("BLEService", "onCharacteristicWrite status = " + status);
                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            /**
             * 更新连接状态
             * @param gatt gatt
             * @param status status
             * @param newState state
             */
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // Recorded before any other handling, so the reconnect guard in onStartCommand
                // sees the newest state.
                gattState = newState;
                Logger.info("BLEService", "onConnectionStateChange, status = " + status + " newState = " + newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // The static state is updated before discovery starts; discovery results
                    // arrive in onServicesDiscovered.
                    BLEService.connectionState = BluetoothProfile.STATE_CONNECTED;
                    // 发现服务
                    gatt.discoverServices();
                }
                // Status 133 with a disconnect and a plain disconnect lead to the same steps: mark
                // the state disconnected and close the stored connection.
                if (status == 133 && newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    bluetoothGatt.close();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    bluetoothGatt.close();
                }
            }

            /**
             * descriptor write，之后发送初始数据包
             * @param gatt gatt
             * @param descriptor descriptor
             * @param status status
             */
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                byte[] value;
                // This runs once, for the configuration descriptor written in
                // onServicesDiscovered, and sends the init packet. A null packet sends nothing.
                if ((value = ServerSimulatorForBLE.getInitPacket()) != null) {
                    // sendData writes through writeCharacteristic, which onServicesDiscovered set
                    // before it wrote the descriptor.
                    sendData(value);
                }
            }

            /**
             * 服务发现
             * @param gatt gatt
             * @param status status
             */
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // On any other status this set configures nothing and reports nothing, leaving
                // whatever characteristics an earlier discovery stored.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // 遍历确认UUID
                    for (BluetoothGattService gattService : gatt.getServices()) {
                        // Logs every service UUID the device offers, so the log shows whether
                        // serviceUuid is among them.
                        Logger.debug("BLEService", "onServicesDiscovered --> gattService uuid = " + gattService.getUuid().toString());
                    }
                    // getService returns null when the device has no service with this UUID.
                    BluetoothGattService gattService = gatt.getService(serviceUuid);
                    notifyCharacteristic = gattService.getCharacteristic(notifyCharacteristicUuid);
                    writeCharacteristic = gattService.getCharacteristic(writeCharacteristicUuid);
                    // setCharacteristicNotification only enables local delivery. The descriptor
                    // write below asks the peripheral to send notifications; only the
                    // configuration descriptor takes it, and one write may be pending at a time.
                    gatt.setCharacteristicNotification(notifyCharacteristic, true);
                    List<BluetoothGattDescriptor> descriptors = notifyCharacteristic.getDescriptors();
                    for (BluetoothGattDescriptor descriptor : descriptors) {
                        if (!notificationDescriptorUuid.equals(descriptor.getUuid())) continue;
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }

                }
            }
        };
    }

    /**
     * Both are set by whichever discovery ran last; sendData does nothing until
     * writeCharacteristic is non-null.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Disconnects and closes the current GATT and marks the static state disconnected; with no
     * connection it changes nothing. Exceptions are logged and swallowed, so onDestroy and the
     * stop action go on to their next step.
     */
    private void destroyConnection() {
        try {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("BLEService", "destroyBLEConnection --> " + e.toString());
        }
        // Logged whether or not there was a connection or an exception.
        Logger.info("BLEService", "destroyBLEConnection --> disconnect and close bluetoothGatt success");
    }

    /**
     * Clears deviceFound so the next matching advertisement connects. It needs bluetoothAdapter
     * and leScanCallback from initBluetooth, which the scan action calls first.
     */
    private void startScan() {
        deviceFound.set(false);
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    private void stopScan() {
        // Checks the adapter for null, so onDestroy can call it when no Bluetooth action ever ran;
        // it stops the scan registered under the current leScanCallback.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    public void startScanWithCallback(PeriodicLeScanner callback) {
        if (bluetoothAdapter == null) {
            Logger.error("BLEService", "BluetoothAdapter not initialized or unspecified address.");
        } else {
            // start is called before setBluetoothAdapter and before the scan begins; the same
            // object then receives the scan callbacks.
            callback.start();
            callback.setBluetoothAdapter(bluetoothAdapter);
            bluetoothAdapter.startLeScan(callback);
        }
    }

    /**
     * send data to ble to execute action
     *
     * @param data data
     */
    public void sendData(byte[] data) {
        Logger.info("BLEService", "sendData = " + AppUtils.bytesToHex(data) + " length = " + data.length + " writeCharacteristic = " + writeCharacteristic);
        // Nothing is written without data, a discovered characteristic or a connection. Android
        // runs one GATT operation at a time, so a write issued while another is pending can be
        // refused; completion is only logged in onCharacteristicWrite.
        if (data != null && writeCharacteristic != null && bluetoothGatt != null) {
            writeCharacteristic.setValue(data);
            bluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
    }

    /**
     * Prepares the restore path: caches the manager, fetches the adapter and installs the callback
     * set that reports to gattStateListener. It returns false when no BluetoothManager or adapter
     * is available.
     */
    public boolean initialize() {
        Logger.debug("BLEService", "initialize -->");
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        // Unlike the initBluetooth set, this one forwards notifications without checking
        // reconnecting and sends no init packet after the descriptor write.
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] value = characteristic.getValue();
                Logger.debug("BLEService", "onCharacteristicChanged --> value = " + AppUtils.bytesToHex(value));
                notifyDataReceived(value);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                Logger.debug("BLEService", "onCharacteristicWrite --> status = " + status);
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.d("BLEService", String.format("onConnectionStateChange --> status = %d, newState = %d", status, newState));
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    BLEService.connectionState = newState;
                    if (gattStateListener != null) {
                        gattStateListener.onGattConnected(deviceAddress);
                    }
                    // Code 4 is broadcast on connect and code 1 on disconnect; BLEReceiver posts
                    // each one as a CountEvent.
                    broadcastStatus("io.selrerix.bike.BLE_STATUS_CHANGED", 4);
                    // 发现服务
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    BLEService.connectionState = newState;
                    if (gattStateListener != null) {
                        gattStateListener.onGattDisconnected(deviceAddress);
                    }
                    broadcastStatus("io.selrerix.bike.BLE_STATUS_CHANGED", 1);
                }
                // Status 133 closes the connection even when newState is not disconnected, and
                // every disconnect closes it too. closeGatt also clears the field, so the next
                // connect starts fresh.
                if (status == 133 || newState == BluetoothProfile.STATE_DISCONNECTED) {
                    closeGatt();
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                Logger.debug("BLEService", "onDescriptorWrite --> status = " + status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    BluetoothGattService gattService = gatt.getService(serviceUuid);
                    notifyCharacteristic = gattService.getCharacteristic(notifyCharacteristicUuid);
                    writeCharacteristic = gattService.getCharacteristic(writeCharacteristicUuid);

                    // setCharacteristicNotification enables local delivery only; the descriptor
                    // write below makes the peripheral send.
                    gatt.setCharacteristicNotification(notifyCharacteristic, true);
                    List<BluetoothGattDescriptor> descriptors = notifyCharacteristic.getDescriptors();
                    for (BluetoothGattDescriptor descriptor : descriptors) {
                        Logger.debug("BLEService", "descriptor UUID Found: " + descriptor.getUuid().toString());
                        if (!notificationDescriptorUuid.equals(descriptor.getUuid())) continue;
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }
                    // onServicesReady fires once the descriptor write is issued, without waiting
                    // for onDescriptorWrite.
                    if (gattStateListener != null) {
                        gattStateListener.onServicesReady(deviceAddress);
                    }
                } else {
                    if (gattStateListener != null) {
                        // Any status other than GATT_SUCCESS ends here, reporting the address of
                        // the last connect call.
                        gattStateListener.onServicesDiscoveryFailed(deviceAddress);
                    }
                }
            }
        };
        // A null adapter returned false earlier, so this is true whenever it is reached.
        return bluetoothAdapter != null;
    }

    /**
     * Address from the last connect call; every listener callback reports it.
     */
    private String deviceAddress;

    /**
     * Called from a worker thread by the restore path. It returns false for a missing adapter or
     * address, and true only means the attempt started. The listener is stored before connectGatt,
     * so every callback of this connection can reach it. The previous GATT is closed without a
     * disconnect call.
     */
    public boolean connect(final String address, GattStateListener gattStateListener) {
        if (bluetoothAdapter == null || address == null) {
            Logger.error("BLEService", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.error("BLEService", "Device not found.  Unable to connect.");
            return false;
        }
        this.gattStateListener = gattStateListener;
        closeGatt();
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Logger.debug("BLEService", "Trying to create a new connection.");
        deviceAddress = address;
        // Marked connecting here; the callback later moves it to connected or disconnected.
        connectionState = BluetoothProfile.STATE_CONNECTING;
        return true;
    }

    /**
     * Releases the GATT without calling disconnect first and nulls the field; with no connection
     * it does nothing.
     */
    public void closeGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Set by connect and cleared in onUnbind; each use in the callbacks checks it for null first.
     */
    private GattStateListener gattStateListener;

    /**
     * Receives events from the initialize callback set, each with the address of the last connect
     * call. onServicesReady follows a successful discovery once the notification descriptor write
     * is issued; onServicesDiscoveryFailed follows any other discovery status.
     */
    public interface GattStateListener {
        void onGattConnected(String address);

        void onGattDisconnected(String address);

        void onServicesReady(String address);

        void onServicesDiscoveryFailed(String address);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("BLEService", "BLEService --> onBind");
        // Every bind gets the same LocalBinder instance.
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.debug("BLEService", "BLEService --> onCreate");
        super.onCreate();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            // Broadcasts 2 when the adapter is disabled and 3 when it is enabled, so listeners
            // learn the starting state before any change arrives.
            broadcastStatus("io.selrerix.bike.BLE_STATUS_CHANGED", 2);
        } else {
            broadcastStatus("io.selrerix.bike.BLE_STATUS_CHANGED", 3);
        }
        // 初始化广播接收器
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so adapter on and off changes keep
        // producing codes 2 and 3 while the service lives.
        registerReceiver(stateReceiver, filter);
    }

    /**
     * 接收蓝牙运行状态改变
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Intermediate states such as turning on or off are stored in bluetoothState but
                // broadcast nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                BLEService.bluetoothState = state;
                if (BLEService.bluetoothState == BluetoothAdapter.STATE_OFF) {
                    broadcastStatus("io.selrerix.bike.BLE_STATUS_CHANGED", 2);
                } else if (state == BluetoothAdapter.STATE_ON) {
                    broadcastStatus("io.selrerix.bike.BLE_STATUS_CHANGED", 3);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate, then stops any scan and closes the GATT.
        unregisterReceiver(stateReceiver);
        stopScan();
        destroyConnection();
    }

    /**
     * @param intent  intent
     * @param flags   flag
     * @param startId id
     * @return int
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as on a sticky restart, skips every action; START_STICKY is still
        // returned.
        if (intent != null) {

            final String action = intent.getAction();
            Logger.debug("BLEService", "onStartCommand --> action = " + action);

            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            // Every delivered intent re-broadcasts the adapter state as 2 or 3 before its action
            // runs.
            if (!bluetoothAdapter.isEnabled()) {
                broadcastStatus("io.selrerix.bike.BLE_STATUS_CHANGED", 2);
            } else {
                broadcastStatus("io.selrerix.bike.BLE_STATUS_CHANGED", 3);
            }

            // Each action check is separate, but the action strings all differ, so one intent runs
            // at most one branch.
            if ("io.selrerix.bike.unlock.ble".equals(action)) {
                String address = intent.getStringExtra("p_ble_mac_address");
                // Clears the reconnecting flag, so notification bytes are broadcast again on this
                // connection.
                reconnecting = 0;
                initBluetooth();
                connectDevice(address);
            }

            // Skipped while the last GATT state seen is connected; otherwise it reconnects with
            // reconnecting set to 1, which holds back notification bytes.
            if ("io.selrerix.bike.reconnect.ble".equals(action) && gattState != BluetoothProfile.STATE_CONNECTED) {
                String address = intent.getStringExtra("p_ble_mac_address");
                reconnecting = 1;
                initBluetooth();
                connectDevice(address);
            }

            if ("io.selrerix.bike.ble_send_data".equals(action)) {
                final byte[] data = intent.getByteArrayExtra("p_ble_to_send");
                // The write runs 500 ms later; if the link or characteristic is still missing
                // then, sendData drops the bytes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendData(data);
                    }
                }, 500L);// 重新延迟发送
            }

            if ("io.selrerix.bike.scan.ble".equals(action)) {
                // scan ble
                initBluetooth();
                // initBluetooth supplies the adapter and scan callback that startScan needs.
                startScan();
            }

            if ("io.selrerix.bike.stop.scan.ble".equals(action)) {
                stopScan();
            }

            if ("io.selrerix.bike.stop_ble".equals(action)) {
                // Seconds, defaulting to 0; even 0 posts the runnable rather than running it
                // inline, and 5 becomes 5000 ms.
                final int delaySeconds = intent.getIntExtra("extra_ble_close_with_delay", 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 1. disconnect bluetooth
                        destroyConnection();
                        // 2. 停止服务
                        BLEService.this.stopSelf();
                    }
                }, delaySeconds * 1000);
            }

            if ("io.selrerix.bike.restore".equals(action)) {
                // scan ble
                BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
                if (adapter != null && adapter.isEnabled() && initialize()) {
                    // Status 1 is broadcast before scanning starts.
                    broadcastStatus("io.selrerix.bike.BLE_STATUS_CHANGED", 1);
                    final String name = intent.getStringExtra("extra_ble_local_name");
                    // Looks for an advertiser with this name, passing 15000 ms to
                    // NameFilteredLeScanner.
                    startScanWithCallback(new NameFilteredLeScanner(name, 15000L) {

                        @Override
                        public void onDeviceFound(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                            // connect runs on a new thread for each reported device; each call
                            // closes the previous GATT, so a repeat report restarts the attempt.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug("BLEService", "restore ble connection, find device which broadcast name is "
                                            + name + ", now connect gatt");
                                    BLEService.this.connect(device.getAddress(), new RestoreConnectionListener());
                                }
                            }).start();
                        }

                        @Override
                        public void onScanTimeout() {
                            Logger.info("BLEService", "onScanTimeout");
                        }
                    });
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Drops the listener, so later events from the initialize set call no listener; super
        // returns false, so onRebind is not used.
        gattStateListener = null;
        return super.onUnbind(intent);
    }

    /**
     * Listens for the restore connection. Only onServicesReady acts: it publishes the JSON {"a":3}
     * to ",ybl/" plus the bike serial of the current riding session.
     */
    private final class RestoreConnectionListener implements GattStateListener {
        /**
         * retryCount is never reset, so the limit counts every publish by this instance. With
         * maxRetries 3 there are at most three publishes: count 1 fails and retries, count 2 fails
         * and retries, count 3 fails and stops since 3 < 3 is false.
         */
        private int maxRetries = 3;
        private int retryCount = 0;

        @Override
        public void onGattConnected(String deviceAddress) {

        }

        @Override
        public void onGattDisconnected(String deviceAddress) {

        }

        /**
         * publish the restore connection message, retrying on failure while the network is available
         *
         * @param sn      bike serial number
         * @param message message to publish
         */
        private void publishWithRetry(final String sn, final String message) {
            // Incremented before publishing, so onFailure compares the number of attempts already
            // made.
            ++retryCount;
            SelreRixManager.publish(getApplicationContext(), ",ybl/" + sn, message, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger.debug("BLEService", "publish notify restore connection success");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger.debug("BLEService", "public notify restore connection failed");
                    // Retries only while the network is up and fewer than maxRetries attempts have
                    // run; otherwise the failure is only logged.
                    if (NetworkManager.isNetworkAvailable(getApplicationContext()) && retryCount < maxRetries) {
                        // try again
                        publishWithRetry(sn, message);
                    }
                }
            });
        }

        @Override
        public void onServicesReady(String deviceAddress) {
            // Without a riding session nothing is published.
            UserRidingSessionBean ridingSessionBean = RidingSessionManager.getInstance().getSession();
            if (ridingSessionBean != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("a", 3);
                    publishWithRetry(ridingSessionBean.getBike_sn(), jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServicesDiscoveryFailed(String deviceAddress) {

        }
    }

    /**
     * Gives bound clients in the same process this service instance, so they call its public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        private BLEService service;

        public LocalBinder(BLEService service) {
            this.service = service;
        }

        public BLEService getService() {
            return service;
        }
    }
}
