/*
 * Empty marker event with no fields; its type alone is the signal.
 */
package io.selrerix.bike.event;

public class RefreshEvent {
}
