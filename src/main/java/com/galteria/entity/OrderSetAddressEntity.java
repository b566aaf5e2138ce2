/*
 * Holds one address record: its addr_id, the recipient's name and mobile, the address text and an
 * is_default flag, all strings.
 */
package com.galteria.entity;

/**
 * 收货地址.
 */
public class OrderSetAddressEntity {

    private String addr_id;
    private String name;
    private String mobile;
    private String addr;
    /**
     * is_default is a String, not a boolean, so tests on it compare text with equals; nothing here
     * limits which values it may hold.
     */
    private String is_default;

    public String getAddr_id() {
        return addr_id;
    }

    public void setAddr_id(String addr_id) {
        this.addr_id = addr_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
