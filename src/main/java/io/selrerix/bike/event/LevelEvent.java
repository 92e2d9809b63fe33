/*
 * Event carrying a single integer level in its public value field.
 */
package io.selrerix.bike.event;

public class LevelEvent {
    public int value;

    public LevelEvent(int value) {
        this.value = value;
    }
}
