/*
 * Groups a cost, a calorie value, a route time, a distance, a carbon reduction figure, a creation
 * time kept as text and a list of RidingTrack points. Each setter stores its argument as given and
 * each getter returns the field; nothing is derived from the track list.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;
import java.util.List;

public class RidingTrackStat implements Serializable {

    private int cost;
    private double calorie;
    private long route_time;
    private int distance;
    private double carbon_emission_reduction;
    /**
     * Kept as a String, so nothing is parsed or format-checked here; the argument to setCreateTime
     * is stored as it is.
     */
    private String createTime;
    /**
     * getTracks returns the stored list itself, which stays null until setTracks is called.
     */
    private List<RidingTrack> tracks;

    public double getCalorie() {
        return calorie;
    }

    public double getCarbon_emission_reduction() {
        return carbon_emission_reduction;
    }

    public int getCost() {
        return cost;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDistance() {
        return distance;
    }

    public long getRoute_time() {
        return route_time;
    }

    public List<RidingTrack> getTracks() {
        return tracks;
    }

    public void setCalorie (double calorie) {
        this.calorie = calorie;
    }

    public void setCarbon_emission_reduction (double carbon_emission_reduction) {
        this.carbon_emission_reduction = carbon_emission_reduction;
    }

    public void setCost (int cost) {
        this.cost = cost;
    }

    public void setCreateTime (String create_at) {
        this.createTime = create_at;
    }

    public void setDistance (int distance) {
        this.distance = distance;
    }

    public void setRoute_time (long route_time) {
        this.route_time = route_time;
    }

    public void setTracks (List<RidingTrack> track) {
        this.tracks = track;
    }
}
