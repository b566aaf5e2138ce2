/*
 * An area with its id, its name and a list of EndEntity children; ZoneEntity holds a list of
 * these, so the data forms a tree of city, then area, then EndEntity.
 */
package com.galteria.entity;

import java.util.List;

/**
 * 区域及其商圈.
 */
public class SonEntity {

    private String area_id;
    private String area_name;
    private List<EndEntity> list;

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public List<EndEntity> getList() {
        return list;
    }

    public void setList(List<EndEntity> list) {
        this.list = list;
    }
}
