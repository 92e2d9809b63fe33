/*
 * Stores a BLE MAC address string and a start time as a long, with plain getters and setters that
 * keep the values unchanged.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;

public class RideBLESessionBean implements Serializable{

    private String bleMacAddress;
    private long startTime;
    public String getBleMacAddress() {
        return bleMacAddress;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setBleMacAddress(String bleMacAddress) {
        this.bleMacAddress = bleMacAddress;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
