/*
 * A product in a featured-selection detail: the product's id, name, description, price and photo,
 * plus the id and name of the shop that sells it, all strings with plain accessors.
 */
package com.galteria.entity;

/**
 * 精选详情里的商品.
 */
public class XianChengDetailEntity {

    private String product_id;
    private String product_name;
    private String desc;
    /**
     * The price is text, so it must be parsed before any sum or comparison.
     */
    private String price;
    private String photo;
    /**
     * The shop id and name travel with the product, so one entity carries both the item and its
     * seller.
     */
    private String shop_id;
    private String shop_name;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }
}
