/*
 * Holds one shop's id, name, photo, address and score as strings through plain accessors. Its
 * fields are a subset of KtvShouYeEntity's, but it is neither a subclass nor Serializable, so it
 * cannot be put in an Intent as a Serializable extra.
 */
package com.galteria.entity;

/**
 * 搜索出的商家.
 */
public class MoreKtvEntity {

    private String shop_id;
    private String shop_name;
    private String photo;
    private String addr;
    private String score;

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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
