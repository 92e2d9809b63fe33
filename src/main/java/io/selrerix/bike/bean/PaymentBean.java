/*
 * Exposes a payment record's amount, id, type codes, signature and timestamps as public mutable
 * fields, with no accessors or checks.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;

public class PaymentBean implements Serializable {
    public long close_at;
    public long finish_at;
    public long update_at;
    public long create_at;
    public double amount;
    public int id;
    public int type;
    public String signature;
    public int pay_type;
    public long complain_at;
    public int status;
    public long refund_at;
}
