/*
 * Holds an order id as a string, price as a float, and youfei and statue as ints, through plain
 * accessors.
 */
package com.galteria.entity;

/**
 * 待支付订单 (kept in SharedPreferences order_info).
 */
public class OrderInfoEntity {

    private String order_id;
    /**
     * price is a float, so decimal amounts are approximate in binary; 0.1f is not exactly one
     * tenth.
     */
    private float price;
    private int youfei;
    private int statue;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getYoufei() {
        return youfei;
    }

    public void setYoufei(int youfei) {
        this.youfei = youfei;
    }

    public int getStatue() {
        return statue;
    }

    public void setStatue(int statue) {
        this.statue = statue;
    }
}
