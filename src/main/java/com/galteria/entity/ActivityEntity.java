/*
 * Holds one activity's id, title and photo, all as strings; the accessors store and return values
 * unchanged with no checks, so each field is null until its setter runs and ids compare with
 * equals, not ==.
 */
package com.galteria.entity;

/**
 * 首页活动.
 */
public class ActivityEntity {

    private String activity_id;
    private String activity_title;
    private String photo;

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
