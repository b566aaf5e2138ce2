/*
 * A featured-selection sub-category shown as a title and a photo, both strings with plain getters
 * and setters.
 */
package com.galteria.entity;

/**
 * 精选子分类.
 */
public class XianChengSonEntity {

    private String title;
    private String photo;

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
}
