/*
 * Holds one flash-sale item: its tuan_id and goods_id, location, title, photo, two prices, sold
 * count and shop name, all as strings behind plain accessors.
 */
package com.galteria.entity;

/**
 * 在线抢购.
 */
public class OnLineQiangEntity {

    private String tuan_id;
    private String goods_id;
    /**
     * lat and lng are strings, so distance or map code must parse them, e.g.
     * Double.parseDouble("31.2") gives 31.2; a null or non-numeric value makes that call throw.
     */
    private String lat;
    private String lng;
    private String title;
    private String photo;
    /**
     * tuan_price and price are two separate price strings kept side by side; nothing here relates
     * or formats them.
     */
    private String tuan_price;
    private String price;
    /**
     * sold_num is text too, so it prints directly but needs parsing for any arithmetic.
     */
    private String sold_num;
    private String shop_name;

    public String getTuan_id() {
        return tuan_id;
    }

    public void setTuan_id(String tuan_id) {
        this.tuan_id = tuan_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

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

    public String getTuan_price() {
        return tuan_price;
    }

    public void setTuan_price(String tuan_price) {
        this.tuan_price = tuan_price;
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

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }
}
