/*
 * Holds a bike serial string and a longitude/latitude pair, with plain accessors and no checks on
 * the values.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;

public class BikeBean implements Serializable {
    private String bike_sn;
    private double longitude;
    /**
     * Stored in the field lat but reached through getLatitude and setLatitude; both coordinates
     * start at 0.0.
     */
    private double lat;

    public String getBike_sn() {
        return bike_sn;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setBike_sn (String sn) {
        this.bike_sn = sn;
    }

    public void setLatitude (double lat) {
        this.lat = lat;
    }

    public void setLongitude (double longitude) {
        this.longitude = longitude;
    }
}
