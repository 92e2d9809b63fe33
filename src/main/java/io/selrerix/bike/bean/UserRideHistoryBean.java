/*
 * Wraps a status code, an error description and a list of History entries. Each entry holds a
 * session id, timing, distance, calorie, carbon, bike id, cost and a list of Track points. Every
 * accessor passes one field through unchanged, and status and err_desc have getters but no setters
 * here.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;
import java.util.List;

public class UserRideHistoryBean implements Serializable {

    private int status;
    private String err_desc;
    private List<History> history;

    public String getErr_desc() {
        return err_desc;
    }

    public List<History> getHistory() {
        return history;
    }

    public int getStatus() {
        return status;
    }

    public void setHistory (List<History> history) {
        this.history = history;
    }

    /**
     * History is a static nested class, so a History can be created without an enclosing bean.
     */
    public static class History implements Serializable {
        private String session_id;
        private long start;
        private long end;
        private int dist;
        private long duration;
        private int cal;
        private int carbon;
        private String bike_id;
        private List<Track> track;
        private int cost;

        public String getBike_id() {
            return bike_id;
        }

        public int getCal() {
            return cal;
        }

        public int getCarbon() {
            return carbon;
        }

        public int getDist() {
            return dist;
        }

        public long getDuration() {
            return duration;
        }

        public long getEnd() {
            return end;
        }

        public String getSession_id() {
            return session_id;
        }

        /**
         * getSpend returns the cost field; there is no getCost.
         */
        public int getSpend() {
            return cost;
        }

        public long getStart() {
            return start;
        }

        public List<Track> getTrack() {
            return track;
        }

        public void setBike_id (String bike_id) {
            this.bike_id = bike_id;
        }
    }

    /**
     * Track is an inner (non-static) class, so each Track needs an enclosing UserRideHistoryBean,
     * and serializing a Track writes that bean too.
     */
    public class Track implements Serializable {
        private float direction;
        private double lat;
        private double lng;

        public float getDirection() {
            return direction;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        /**
         * Takes a float and widens it into the double field, so a value passed here carries only
         * float precision; setLng does the same.
         */
        public void setLat (float lat) {
            this.lat = lat;
        }

        public void setLng (float lng) {
            this.lng = lng;
        }
    }

}
