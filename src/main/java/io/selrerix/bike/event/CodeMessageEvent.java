/*
 * Event pairing an integer code with a message string for subscribers.
 */
package io.selrerix.bike.event;

public class CodeMessageEvent {
    public int code;
    public String message;

    public CodeMessageEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
