/*
 * Holds a head string and the SonCityEntity list grouped under it, with accessors and a toString
 * that prints both for logging.
 */
package com.galteria.entity;

import java.util.List;

public class CityEntity {

    private String head;
    private List<SonCityEntity> list;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public List<SonCityEntity> getList() {
        return list;
    }

    public void setList(List<SonCityEntity> list) {
        // Stores the given list reference itself, so later changes to that list show here.
        this.list = list;
    }

    @Override
    public String toString() {
        return "CityEntity{" +
                "head='" + head + '\'' +
                ", list=" + list +
                '}';
    }
}
