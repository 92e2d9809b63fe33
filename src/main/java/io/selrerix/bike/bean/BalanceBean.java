package io.selrerix.bike.bean;

import java.io.Serializable;

/**
 * Reply of balance, also cached per user. Both amounts are in fen.
 */
public class BalanceBean implements Serializable {
    private int balance;
    private int deposit;

    public int getBalance() {
        return balance;
    }

    public int getDeposit() {
        return deposit;
    }
}
