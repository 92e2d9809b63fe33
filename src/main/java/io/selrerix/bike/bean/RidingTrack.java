/*
 * Records one position of the current ride as latitude, longitude and heading, plus a speed kept
 * as text, and is Serializable so a point can be stored or passed whole.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;

/**
 * One located point of the ride in progress.
 */
public class RidingTrack implements Serializable {
    private double latitude;
    private double longitude;
    private float direction;
    /**
     * Speed is written here but has no getter, so only serialization ever reads it back.
     */
    private String speed;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDirection() {
        return direction;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
