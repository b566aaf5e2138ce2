/*
 * A takeout dish in a menu list: id, name, photo, price, sales count and owning shop as strings,
 * plus an int count of how many are in the cart, all through plain getters and setters.
 */
package com.galteria.entity;

/**
 * 外卖菜品.
 */
public class ShopShangjiaProductEntity {

    private String product_id;
    private String product_name;
    private String photo;
    /**
     * The price is text, so any sum or comparison must parse it first.
     */
    private String price;
    private String sold_num;
    /**
     * The only numeric field, so it starts at 0 on a new entity, while every string field starts
     * null.
     */
    private int cart_num;
    private String shopuid;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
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

    public String getSold_num() {
        return sold_num;
    }

    public void setSold_num(String sold_num) {
        this.sold_num = sold_num;
    }

    public int getCart_num() {
        return cart_num;
    }

    public void setCart_num(int cart_num) {
        this.cart_num = cart_num;
    }

    public String getShopuid() {
        return shopuid;
    }

    public void setShopuid(String shopuid) {
        this.shopuid = shopuid;
    }
}
