package io.selrerix.bike.bean;

import java.io.Serializable;

/**
 * One report in the customer service progress list. Times are epoch seconds; acctpted_at is 0
 * until the report is accepted.
 */
public class CustomerServiceItem implements Serializable {
    private int type;
    private int status;
    private long create_at;
    private long acctpted_at;

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getCreate_at() {
        return create_at;
    }

    public long getAcctpted_at() {
        return acctpted_at;
    }
}
