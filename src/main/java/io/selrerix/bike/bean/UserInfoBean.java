/*
 * Holds a token, a verification status, a name, a deposit and a balance, but exposes getters only
 * for the token and the status.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    private String token;
    private int verify_status;
    private String name;
    private int deposit;
    private int balance;

    public String getToken() {
        return token;
    }

    public int getVerify_status() {
        return verify_status;
    }
}
