/*
 * Holds five strings for a riding session: session id, bike serial, BLE broadcast name, creation
 * time and price. All of them, including the time and the price, are kept as text, so nothing is
 * parsed, rounded or format-checked here. Each setter stores its argument and each getter returns
 * it.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;

public class UserRidingSessionBean implements Serializable {

    private String session_id;
    private String bike_sn;
    private String ble_broadcast_name;
    private String session_create_at;
    /**
     * riding_price is a String, so any arithmetic on it needs parsing by the caller.
     */
    private String riding_price;
    public String getBike_sn() {
        return bike_sn;
    }

    public String getBle_broadcast_name() {
        return ble_broadcast_name;
    }

    public String getRiding_price() {
        return riding_price;
    }

    public String getSession_create_at() {
        return session_create_at;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setBike_sn(String bike_sn) {
        this.bike_sn = bike_sn;
    }

    public void setBle_broadcast_name(String ble_broadcast_name) {
        this.ble_broadcast_name = ble_broadcast_name;
    }

    public void setRiding_price(String riding_price) {
        this.riding_price = riding_price;
    }

    public void setSession_create_at(String session_create_at) {
        this.session_create_at = session_create_at;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

}
