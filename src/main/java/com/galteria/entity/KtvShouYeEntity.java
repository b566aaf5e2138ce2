/*
 * Holds one shop's id, name, photo, score, comment count and address as strings, and is
 * Serializable so it can be passed in an Intent. MoreKtvEntity carries most of the same fields but
 * lacks comment_count and Serializable, so converting between them goes field by field.
 */
package com.galteria.entity;

import java.io.Serializable;

/**
 * 首页商家.
 */
public class KtvShouYeEntity implements Serializable {

    private String shop_id;
    private String shop_name;
    private String photo;
    /**
     * score and comment_count are strings, so sorting or summing needs parsing first.
     */
    private String score;
    private String comment_count;
    private String addr;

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

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
