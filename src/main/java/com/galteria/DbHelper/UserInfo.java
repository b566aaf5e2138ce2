/*
 * Carries the signed-in user's uid, token, account and paypwd as plain strings, each with a getter
 * and a setter. It does no checking or conversion, so each value is returned exactly as it was
 * stored.
 */
package com.galteria.DbHelper;

/**
 * The signed-in user as SharedPreferenceUtils keeps it.
 */
public class UserInfo {
    private String uid;
    private String token;
    private String account;
    private String paypwd;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPaypwd() {
        return paypwd;
    }

    public void setPaypwd(String paypwd) {
        this.paypwd = paypwd;
    }
}
