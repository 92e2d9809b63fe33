/*
 * Result event that AccountManager posts when a balance request succeeds or fails.
 */
package io.selrerix.bike.event;

public class BalanceEvent extends ResultEvent {
    public BalanceEvent(boolean success) {
        super(success);
    }
}
