/*
 * Holds one local user row as four plain strings: id, mobile number, token and account. The id and
 * mobile have setters, while the token and account can only be read through their getters.
 */
package com.galteria.DbHelper;

/**
 * A row of the local user table.
 */
public class User {
    private String userid;
    private String mobile;
    private String token;
    private String account;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }
}
