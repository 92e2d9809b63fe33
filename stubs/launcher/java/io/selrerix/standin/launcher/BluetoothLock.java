/*
 * Stand-in for the bikes' Bluetooth locks (a device), through Robolectric's Bluetooth shadows: the lock of each bike
 * of the stand-in server's list (standin/bikes.txt) advertises its name and MAC to the phone's LE scans, accepts a GATT
 * connection with service fff0 (write fff1, notify fff2), and answers each step of the unlock exchange written to
 * fff1 with a notification on fff2: the unlock packet {5, 1, 6, its MAC, key} with 2, then 3 with 4, 5 with 6, and 7
 * opens it.
 */
package io.selrerix.standin.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public final class BluetoothLock {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Advertising interval and the radio's delay for a connection or an answer. */
    private static final long ADVERTISE_MS = 500, RADIO_MS = 50;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final String name;
    private final byte[] mac = new byte[6];
    private final Handler radio = new Handler(Looper.getMainLooper());
    /** The phone's GATT clients on this lock (they share its one link), with the app's callback of each. */
    private final Map<BluetoothGatt, BluetoothGattCallback> clients = new LinkedHashMap<>();
    /** The clients that asked for notifications on fff2. */
    private final Set<BluetoothGatt> notifying = new HashSet<>();
    /** The step of the unlock exchange: the byte expected next (3, 5, 7), or 0 before an unlock packet. */
    private int step;
    private boolean open;

    private BluetoothLock(BluetoothAdapter adapter, String name, String address) {
        this.adapter = adapter;
        this.name = name;
        String[] hex = address.split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Puts the locks of the bikes in the phone's range, advertising; answers them by bike number. */
    public static Map<String, BluetoothLock> placeAll(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Map<String, BluetoothLock> locks = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BluetoothLock.class.getResourceAsStream("/standin/bikes.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 5 && !f[0].startsWith("#")) {
                    locks.put(f[0], new BluetoothLock(adapter, f[3], f[4]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("no bike list for the locks", e);
        }
        final Handler air = new Handler(Looper.getMainLooper());
        air.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothLock lock : locks.values()) {
                    lock.advertise();
                }
                air.postDelayed(this, ADVERTISE_MS);
            }
        });
        return locks;
    }

    /** Whether the last unlock exchange went through to its end. */
    public boolean isOpen() {
        return open;
    }

    private void advertise() {
        byte[] record = new byte[name.length() + 2];
        record[0] = (byte) (name.length() + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, record, 2, name.length());
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record);
        }
    }

    /**
     * A phone's client connects (from any thread): the lock offers its service and, after the radio's delay, reports
     * the connection.
     */
    private synchronized void accept(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // the air between phone and lock: what the phone writes reaches the lock, and every answer reaches the phone
        // a moment later (not once the phone has closed that client)
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                air(g, () -> app.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                air(g, () -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                synchronized (BluetoothLock.this) {
                    if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        notifying.add(g);
                    }
                }
                air(g, () -> app.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] answer = receive(c.getValue());
                air(g, () -> app.onCharacteristicWrite(g, c, status));
                if (answer != null) {
                    notifyClients(answer);
                }
            }
        });
        clients.keySet().removeIf(g -> shadowOf(g).isClosed());
        notifying.retainAll(clients.keySet());
        clients.put(gatt, app);
        radio.postDelayed(() -> {
            if (!shadow.isClosed()) {
                shadow.notifyConnection(device.getAddress());
            }
        }, RADIO_MS);
    }

    /** The lock's notification on fff2 reaches every connected client of the phone that asked for it. */
    private synchronized void notifyClients(byte[] answer) {
        for (BluetoothGatt g : notifying) {
            final BluetoothGattCallback app = clients.get(g);
            air(g, () -> {
                if (shadowOf(g).isConnected()) {
                    BluetoothGattCharacteristic notify = g.getService(SERVICE).getCharacteristic(NOTIFY);
                    notify.setValue(answer);
                    app.onCharacteristicChanged(g, notify, answer);
                }
            });
        }
    }

    private void air(BluetoothGatt gatt, Runnable callback) {
        radio.postDelayed(() -> {
            if (!shadowOf(gatt).isClosed()) {
                callback.run();
            }
        }, RADIO_MS);
    }

    /** One step of the unlock exchange; answers the byte to notify, or null. */
    private synchronized byte[] receive(byte[] data) {
        if (data != null && data.length == 16 && data[0] == 5 && data[1] == 1 && data[2] == 6
                && Arrays.equals(Arrays.copyOfRange(data, 3, 9), mac)) {
            step = 3;
            return new byte[]{2};
        }
        if (data == null || data.length != 1 || step == 0 || data[0] != step) {
            return null;
        }
        if (step == 7) {
            step = 0;
            open = true;
            return null;
        }
        step += 2;
        return new byte[]{(byte) (step - 1)};
    }
}
