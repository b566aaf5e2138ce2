/*
 * A home-page advert: its picture, a type description, a type id and a link, all strings held
 * through plain accessors.
 */
package com.galteria.entity;

/**
 * 首页广告.
 */
public class ShouYeHeadAdsEntity {

    private String photo;
    private String type_dec;
    private String type_id;
    /**
     * Held as given; nothing here checks that it is a well-formed address or that it matches the
     * type fields.
     */
    private String link_url;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getType_dec() {
        return type_dec;
    }

    public void setType_dec(String type_dec) {
        this.type_dec = type_dec;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
