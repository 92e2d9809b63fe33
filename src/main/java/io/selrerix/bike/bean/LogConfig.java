/*
 * Holds three logging settings: a debug flag, a time interval and a delete-after-upload flag. Both
 * booleans start false and the interval starts at 0.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;

public class LogConfig implements Serializable {
    private boolean debug;
    /**
     * No unit is fixed here; the value is stored exactly as passed.
     */
    private long time_interval;
    private boolean delete_after_upload;

    public long getTime_interval() {
        return time_interval;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isDelete_after_upload() {
        return delete_after_upload;
    }

    public void setDebug (boolean debug) {
        this.debug = debug;
    }

    public void setDelete_after_upload (boolean deleteFlag) {
        this.delete_after_upload = deleteFlag;
    }
    public void setTime_interval (long time) {
        this.time_interval = time;
    }
}
