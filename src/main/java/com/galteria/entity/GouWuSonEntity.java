/*
 * Holds one cart line: goods id, title, photo, an int quantity and a float total. Unlike
 * GlistEntity it is not Serializable.
 */
package com.galteria.entity;

/**
 * 购物车商品.
 */
public class GouWuSonEntity {

    private String goods_id;
    private String title;
    private String photo;
    /**
     * buy_num and total_money are set independently; changing the quantity does not recompute the
     * total, so both must be set to keep them consistent.
     */
    private int buy_num;
    private float total_money;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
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

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }

    public float getTotal_money() {
        return total_money;
    }

    public void setTotal_money(float total_money) {
        this.total_money = total_money;
    }
}
