/*
 * A city with its id, its name and a list of SonEntity areas, each of which holds its own
 * EndEntity list, forming a city-to-area tree.
 */
package com.galteria.entity;

import java.util.List;

/**
 * 城市及其区域.
 */
public class ZoneEntity {

    private String city_id;
    private String name;
    private List<SonEntity> list;

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SonEntity> getList() {
        return list;
    }

    public void setList(List<SonEntity> list) {
        this.list = list;
    }
}
