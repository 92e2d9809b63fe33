package io.selrerix.bike.event;

/**
 * Result event that AccountManager posts after the extra account info request.
 */
public class ExtraInfoEvent extends ResultEvent {
    public ExtraInfoEvent(boolean success) {
        super(success);
    }
}
