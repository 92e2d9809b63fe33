/*
 * Base event holding a success flag, readable by subclasses and by this package.
 */
package io.selrerix.bike.event;

/**
 * 是否成功
 */
public class ResultEvent {
    protected boolean success = false;

    public ResultEvent(boolean success) {
        this.success = success;
    }
}
