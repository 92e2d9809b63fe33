/*
 * Base LE scan callback that adds a timeout: start schedules a main-thread task that stops the
 * scan and calls onScanTimeout after timeoutMillis. It does not begin scanning itself, and
 * bluetoothAdapter must be set before the timeout fires.
 */
package io.selrerix.bike.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

public abstract class PeriodicLeScanner implements BluetoothAdapter.LeScanCallback {
    protected long timeoutMillis;
    protected BluetoothAdapter bluetoothAdapter;
    /**
     * Shared with subclasses; stopTimeout clears every pending task on it, including ones
     * subclasses post.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public PeriodicLeScanner(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public PeriodicLeScanner setBluetoothAdapter(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;

        return this;
    }

    /**
     * A timeout of zero or less schedules nothing, so the scan runs until stopped elsewhere; an
     * earlier pending timeout is cleared first so repeat calls leave only one.
     */
    public void start() {
        if (timeoutMillis > 0) {
            stopTimeout();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(PeriodicLeScanner.this);
                    onScanTimeout();
                }
            }, timeoutMillis);
        }

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    public abstract void onScanTimeout();

    public void stopTimeout() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
