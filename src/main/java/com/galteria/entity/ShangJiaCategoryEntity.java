/*
 * Holds one shop category with its id, name, parent_id, photo, title and a list of child
 * ShangJiaCategorySonEntity entries, so a category and its children arrive as one object.
 */
package com.galteria.entity;

import java.util.List;

/**
 * 商家分类及其子分类.
 */
public class ShangJiaCategoryEntity {

    private String cate_id;
    private String cate_name;
    private String parent_id;
    private String photo;
    /**
     * title and cate_name are two independent strings; setting one does not fill the other.
     */
    private String title;
    /**
     * getSonList returns this same list, not a copy, and it stays null until setSonList runs, so
     * it must be null-checked before iterating.
     */
    private List<ShangJiaCategorySonEntity> sonList;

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

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ShangJiaCategorySonEntity> getSonList() {
        return sonList;
    }

    public void setSonList(List<ShangJiaCategorySonEntity> sonList) {
        this.sonList = sonList;
    }
}
