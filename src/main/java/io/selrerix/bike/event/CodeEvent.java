/*
 * Event carrying a single integer code in its public value field.
 */
package io.selrerix.bike.event;

public class CodeEvent {
    public int value;

    public CodeEvent(int value) {
        this.value = value;
    }
}
