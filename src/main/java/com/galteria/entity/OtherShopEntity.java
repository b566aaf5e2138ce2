/*
 * Holds one shop's name, address, tel and d as strings through plain accessors.
 */
package com.galteria.entity;

/**
 * 分店.
 */
public class OtherShopEntity {

    private String shop_name;
    private String addr;
    /**
     * tel is a String, so leading zeros, dashes and plus signs survive as entered.
     */
    private String tel;
    private String d;

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }
}
