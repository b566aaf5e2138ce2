/*
 * A nearby merchant for the home-page list: shop id, shop name and photo, all strings with plain
 * accessors and no checks.
 */
package com.galteria.entity;

/**
 * 首页附近商家.
 */
public class ShoplistEntity {

    private String shop_id;
    private String shop_name;
    /**
     * Kept as given; nothing here loads or validates it.
     */
    private String photo;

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
}
