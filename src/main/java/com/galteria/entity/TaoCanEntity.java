/*
 * Holds tuan_id, title and tuan_price as strings with getters and setters, plus a toString for
 * logging.
 */
package com.galteria.entity;

public class TaoCanEntity {
    private String tuan_id;
    private String title;
    private String tuan_price;

    public String getTuan_id() {
        return tuan_id;
    }

    public void setTuan_id(String tuan_id) {
        this.tuan_id = tuan_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTuan_price() {
        return tuan_price;
    }

    public void setTuan_price(String tuan_price) {
        this.tuan_price = tuan_price;
    }

    @Override
    public String toString() {
        // toString labels tuan_id as goods_id, so in logs this value appears under goods_id='...'.
        return "TaoCanEntity{" +
                "goods_id='" + tuan_id + '\'' +
                ", title='" + title + '\'' +
                ", tuan_price='" + tuan_price + '\'' +
                '}';
    }
}
