/*
 * Holds one ordered item's title, photo, price and num as strings, so price and num need parsing
 * before any arithmetic. It is Serializable so it can travel inside GoWuOrdersEntity; with no
 * serialVersionUID declared, changing its fields makes older serialized copies unreadable.
 */
package com.galteria.entity;

import java.io.Serializable;

/**
 * 购物订单里的商品.
 */
public class GlistEntity implements Serializable {

    private String title;
    private String photo;
    private String price;
    private String num;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
