/*
 * Runs a fixed packet exchange over broadcasts. getInitPacket sets the static state to 2. After
 * that, each received one-byte acknowledgement 2, 4 and then 6 is answered with the one-byte
 * packet 3, 5 and then 7, sent to BLEService, and the last answer sets state back to 1. Because
 * state is static, it is shared by every receiver instance and by the static getInitPacket call. A
 * packet that does not match the awaited acknowledgement leaves state unchanged, and in state 1
 * every packet is ignored.
 */
package io.selrerix.bike.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.selrerix.bike.service.BLEService;

public class ServerSimulatorForBLE extends BroadcastReceiver {

    private static int state = 1;
    private Context context;

    private final String tag = "ServerSimulatorForBLE";
    /**
     * mode is fixed at 1, so each getPacket method takes its first case and returns a one-byte
     * array.
     */
    private final int mode = 1;

    public static byte[] getInitPacket() {
        state = 2;
        return new byte[] {
                5, 1, 6, 1, 2, 3, 4, 5, 6,
                16, 17, 18, 19, 20, 21, 22
        };

    }

    public boolean isAckTwo(byte[] data) {
        return data.length == 1 && data[0] == 2;
    }

    public byte[] getPacketThree() {
        state = 3;
        byte[] data = null;
        switch (mode){
            case 1:
            case 2:
                data = new byte[] {3};
                break;
            case 3:
                break;
            default:
                data = new byte[] {3};
                break;
        }

        return data;
    }

    public boolean isAckFour(byte[] data) {
        return data.length == 1 && data[0] == 4;
    }

    public byte[] getPacketFive() {
        state = 4;
        byte[] data = null;
        switch (mode){
            case 1:
            case 2:
                data = new byte[] {5};
                break;
            case 3:
                break;
            default:
                data = new byte[] {5};
                break;
        }
        return data;
    }

    public boolean isAckSix(byte[] data) {
        return data.length == 1 && data[0] == 6;
    }

    public byte[] getPacketSeven() {
        state = 1;                 // back to the idle state
        byte[] data = null;
        switch (mode){
            case 1:
            case 2:
                data = new byte[] {7};
                break;
            case 3:
                break;
            default:
                data = new byte[] {7};
                break;
        }

        return data;
    }

    // Answers each expected acknowledgement with the next packet of the sequence
    private void handleReceived(byte[] data){
        // For example, after getInitPacket state is 2. Receiving {2} moves state to 3 and sends
        // {3}, while receiving {9} leaves state at 2 and sends nothing.
        switch (state) {
            case 1:
                break;
            case 2:
                if (isAckTwo(data)) {
                    byte[] cmd = getPacketThree();
                    sendBleData(cmd);
                }
                break;
            case 3:
                if (isAckFour(data)) {
                    byte[] cmd = getPacketFive();
                    sendBleData(cmd);
                }
                break;
            case 4:
                if (isAckSix(data)) {
                    byte[] cmd = getPacketSeven();
                    sendBleData(cmd);
                }
                break;
        }
    }

    private void sendBleData(byte[] data){
        // A null packet is dropped without starting the service.
        if (data == null)
            return;

        Intent intent = new Intent("io.selrerix.bike.ble_send_data");
        intent.putExtra("p_ble_to_send", data);
        intent.setClass(context, BLEService.class);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context of the latest broadcast is stored for sendBleData, which runs within this
        // same call.
        this.context = context;
        String action = intent.getAction();
        if (!"io.selrerix.bike.ble_data_received".equals(action)) {
            return;
        }

        byte[] data = intent.getByteArrayExtra("extra_data");
        handleReceived(data);
    }
}
