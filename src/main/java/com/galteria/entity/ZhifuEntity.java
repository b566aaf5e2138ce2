/*
 * A payment method: its id, a code, a display name and a logo for mobile, all strings held through
 * plain getters and setters.
 */
package com.galteria.entity;

/**
 * 支付方式.
 */
public class ZhifuEntity {

    private String payment_id;
    /**
     * Held as given; nothing here checks it against known methods, so callers comparing it must
     * handle null.
     */
    private String code;
    private String name;
    private String mobile_logo;

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile_logo() {
        return mobile_logo;
    }

    public void setMobile_logo(String mobile_logo) {
        this.mobile_logo = mobile_logo;
    }
}
