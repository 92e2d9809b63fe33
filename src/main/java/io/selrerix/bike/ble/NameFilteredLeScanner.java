/*
 * LE scan callback that reports the first device whose advertised name, cut to
 * Constants.bleNameLength characters, equals the target name. On a match it cancels the timeout,
 * stops the scan and delivers onDeviceFound on the main thread. The found flag keeps later scan
 * results from producing a second report.
 */
package io.selrerix.bike.ble;

import android.bluetooth.BluetoothDevice;

import io.selrerix.bike.base.Constants;
import io.selrerix.bike.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NameFilteredLeScanner extends PeriodicLeScanner {
    private String targetName;
    /**
     * Never reset, so one instance reports at most one device; a new scan needs a new instance.
     */
    private AtomicBoolean found = new AtomicBoolean(false);

    public NameFilteredLeScanner(String targetName, long timeoutMillis) {
        super(timeoutMillis);
        this.targetName = targetName;
    }

    public abstract void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        Logger.debug("PeriodMacLeScanCallback", "onLeScan --> bleName = " + device.getName());
        String name = device.getName();
        if (name != null) {
            // Names shorter than the limit are compared whole; with a limit of 13, an 8-character
            // name is compared as-is.
            if (name.length() >= Constants.bleNameLength) {
                name = name.substring(0, Constants.bleNameLength);
            }

            if (!found.get() && targetName.equals(name)) {
                found.set(true);

                // Cancelling the timeout first keeps onScanTimeout from firing after a match.
                stopTimeout();
                bluetoothAdapter.stopLeScan(this);

                // Posted to the main-looper handler so subclasses handle the device on the UI
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceFound(device, rssi, scanRecord);
                    }
                });
            }
        }
    }
}
