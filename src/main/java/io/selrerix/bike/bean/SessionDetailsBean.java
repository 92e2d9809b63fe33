/*
 * Holds six numbers: spend, distance, duration, calories and carbon as ints, and a start value as
 * a long. Each setter stores its argument unchanged and each getter returns it, with no unit
 * conversion, and all values default to 0.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;

public class SessionDetailsBean implements Serializable {
    private int spend;
    private int dist;
    /**
     * duration is an int while start is a long, so a caller copying from long values has to narrow
     * them first.
     */
    private int duration;
    private int cal;
    private int carbon;
    private long start;

    public int getCal() {
        return cal;
    }

    public int getCarbon() {
        return carbon;
    }

    public int getDist() {
        return dist;
    }

    public int getDuration() {
        return duration;
    }

    public int getSpend() {
        return spend;
    }

    public long getStart() {
        return start;
    }

    public void setCal (int cal) {
        this.cal = cal;
    }

    public void setCarbon (int carbon) {
        this.carbon = carbon;
    }

    public void setDist (int dist) {
        this.dist = dist;
    }

    public void setDuration (int duration) {
        this.duration =duration;
    }

    public void setSpend (int spend) {
        this.spend = spend;
    }

    public void setStart (long start) {
        this.start = start;
    }
}
