/*
 * Holds one ordered product's name, num and price as strings; WaiMaiOrderSonListAdapter shows them
 * as stored. It is Serializable, so lists of items can go through an Intent.
 */
package com.galteria.entity;

import java.io.Serializable;

/**
 * 外卖订单里的商品.
 */
public class OrderSonListEtity implements Serializable {

    private String product_name;
    private String num;
    private String price;

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
