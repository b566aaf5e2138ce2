/*
 * Pairs a business id and name as plain strings; EndEntity has identical fields but is a separate
 * type, so neither can stand in for the other.
 */
package com.galteria.entity;

/**
 * 商圈.
 */
public class BussinessEntity {

    private String business_id;
    private String business_name;

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }
}
