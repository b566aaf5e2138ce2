/*
 * Holds one saved entry: its own favorites_id, the shop_id it points to, the shop's name and
 * address, and a logo string.
 */
package com.galteria.entity;

/**
 * 我的收藏.
 */
public class MyShouCangEntity {

    /**
     * favorites_id and shop_id are distinct fields, so code must pick the one it needs rather than
     * assume they match.
     */
    private String favorites_id;
    private String shop_id;
    private String shop_name;
    private String addr;
    private String logo;

    public String getFavorites_id() {
        return favorites_id;
    }

    public void setFavorites_id(String favorites_id) {
        this.favorites_id = favorites_id;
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

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
