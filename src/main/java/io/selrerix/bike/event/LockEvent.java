/*
 * Serializable lock event. RidingSessionManager posts one with only s set, holding the ended
 * session's id.
 */
package io.selrerix.bike.event;

import java.io.Serializable;

public class LockEvent implements Serializable {
    public String b;
    public int c;
    public String lock_alias;
    public int p;
    public String s;
    public int t;
}
