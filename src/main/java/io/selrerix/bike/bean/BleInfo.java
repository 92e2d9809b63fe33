/*
 * Carries two strings, a broadcast name and a MAC address; each getter and setter passes its value
 * through unchanged, and both start null.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;

public class BleInfo implements Serializable {

    private String ble_broadcast_name;
    private String ble_mac_addr;

    public String getBle_broadcast_name() {
        return ble_broadcast_name;
    }

    public String getBle_mac_addr() {
        return ble_mac_addr;
    }

    public void setBle_broadcast_name(String name) {
        this.ble_broadcast_name = name;
    }

    public void setBle_mac_addr(String addr) {
        this.ble_mac_addr = addr;
    }
}
