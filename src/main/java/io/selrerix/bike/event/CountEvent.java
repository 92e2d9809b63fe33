/*
 * Event carrying a single integer count in its public value field.
 */
package io.selrerix.bike.event;

public class CountEvent {
    public int value;
    
    public CountEvent(int value) {
        this.value = value;
    }
}
