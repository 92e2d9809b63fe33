/*
 * Holds the values of the extra account info reply, read-only through getters, and being
 * Serializable lets the whole object be stored and read back as one cached value. No constructor
 * or setter sets the fields, so they carry whatever the reader of the reply or the cache puts in
 * them; an unset number reads 0 and an unset string reads null.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;

/**
 * Reply of extra_account_info, also cached per user. Money in fen; distance in metres; calorie and
 * carbon ×1000.
 */
public class AccountExtraInfo implements Serializable {
    private int verify_status;
    private int credit;
    private int total_ride_meter;
    private int total_saved_carbon;
    private int total_calorie;
    private String icon;
    private String nickname;
    private int balance;

    public int getVerify_status() {
        return verify_status;
    }

    public int getCredit() {
        return credit;
    }

    public int getTotal_ride_meter() {
        return total_ride_meter;
    }

    public int getTotal_saved_carbon() {
        return total_saved_carbon;
    }

    public int getTotal_calorie() {
        return total_calorie;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }

    public int getBalance() {
        return balance;
    }
}
