/*
 * A merchant sub-category as an id and a display name, both strings, held only through plain
 * getters and setters.
 */
package com.galteria.entity;

/**
 * 商家子分类.
 */
public class ShangJiaCategorySonEntity {

    private String cate_id;
    private String cate_name;

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
}
