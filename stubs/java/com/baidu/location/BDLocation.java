// Stand-in for the location SDK's BDLocation: one fix of a LocationClient.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final float speed;
    private final Address address;

    BDLocation(double latitude, double longitude, float radius, float direction, float speed, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.speed = speed;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Accuracy radius in metres.
     */
    public float getRadius() {
        return radius;
    }

    /**
     * Heading in degrees clockwise from north.
     */
    public float getDirection() {
        return direction;
    }

    /**
     * Speed in km/h.
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * Never null; its address is null unless the client was asked for addresses.
     */
    public Address getAddress() {
        return address;
    }
}
