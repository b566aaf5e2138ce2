/*
 * Holds one voucher: its code_id, its code, a price, a status and a photo, all strings behind
 * plain accessors.
 */
package com.galteria.entity;

/**
 * 我的闪购券.
 */
public class ShanGouQuanEntity {

    /**
     * code_id and code are separate fields, so the id field and the code text are kept apart and
     * must not be mixed up.
     */
    private String code_id;
    private String code;
    private String price;
    /**
     * status is a String, so checks on it compare text with equals.
     */
    private String status;
    private String photo;

    public String getCode_id() {
        return code_id;
    }

    public void setCode_id(String code_id) {
        this.code_id = code_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
