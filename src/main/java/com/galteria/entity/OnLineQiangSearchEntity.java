/*
 * Holds one shop's id, name, a d value and the list of SearchSonEntity items under it.
 */
package com.galteria.entity;

import java.util.List;

/**
 * 抢购商家及其商品.
 */
public class OnLineQiangSearchEntity {

    private String shop_id;
    private String shop_name;
    private String d;
    private List<SearchSonEntity> list;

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

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    /**
     * Hands back the stored list itself, so changes made by a caller show up in this entity; it is
     * null until setList runs.
     */
    public List<SearchSonEntity> getList() {
        return list;
    }

    public void setList(List<SearchSonEntity> list) {
        this.list = list;
    }
}
