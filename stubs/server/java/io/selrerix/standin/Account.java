// Stand-in for the service backend's user account (part of the stand-in server): one per phone number, in memory.
package io.selrerix.standin;

import java.util.ArrayList;
import java.util.List;

public final class Account {
    /** verify_status bits, as the app reads them: 4 logged in, 2 deposit paid, 1 ID verified. */
    public static final int LOGGED_IN = 4, DEPOSIT_PAID = 2, ID_VERIFIED = 1;

    public final String phone;
    public final long createAt;
    public String token;
    public int verifyStatus = LOGGED_IN;
    /** Money in fen. */
    public int balance;
    public int deposit;
    public String passwordHash;
    public String name;
    public String idcard;
    public String nickname;
    public String icon;
    public int credit = 100;
    /** Totals over finished rides: metres, and calorie / carbon x1000 as the app reads them. */
    public long totalRideMeter;
    public long totalCalorie;
    public long totalSavedCarbon;
    public String inviteCode;

    final List<Backend.LuckyMoney> luckyMoney = new ArrayList<>();
    final List<Backend.Order> orders = new ArrayList<>();

    Account(String phone, long createAt) {
        this.phone = phone;
        this.createAt = createAt;
    }
}
