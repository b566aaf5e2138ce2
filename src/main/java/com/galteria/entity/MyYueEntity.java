/*
 * Holds one booking: its id, the shop name, the contact's name and mobile, its date, its time and
 * a number, all as strings with plain unchecked accessors.
 */
package com.galteria.entity;

/**
 * 我的预约.
 */
public class MyYueEntity {

    private String yuyue_id;
    private String shop_name;
    private String name;
    private String mobile;
    /**
     * Date and time sit in two separate unparsed strings, so comparing or sorting bookings means
     * combining and parsing them first.
     */
    private String yuyue_date;
    private String yuyue_time;
    /**
     * number is a String, so any numeric use of it needs parsing.
     */
    private String number;

    public String getYuyue_id() {
        return yuyue_id;
    }

    public void setYuyue_id(String yuyue_id) {
        this.yuyue_id = yuyue_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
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

    public String getYuyue_date() {
        return yuyue_date;
    }

    public void setYuyue_date(String yuyue_date) {
        this.yuyue_date = yuyue_date;
    }

    public String getYuyue_time() {
        return yuyue_time;
    }

    public void setYuyue_time(String yuyue_time) {
        this.yuyue_time = yuyue_time;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
