/*
 * Holds one search result: djs_time and djs_str, tuan_id, title, photo, two int prices and
 * sold_num, with a getter and setter for each. toString prints all eight fields.
 */
package com.galteria.entity;

public class SearchSonEntity {
    /**
     * djs_time is an int and djs_str is text; nothing here keeps the two in step, so setting one
     * leaves the other unchanged.
     */
    private int djs_time;
    private String djs_str;
    private String tuan_id;
    private String title;
    private String photo;
    /**
     * tuan_price and price are ints, so they hold whole numbers only and read 0 when never set,
     * while sold_num stays a string.
     */
    private int tuan_price;
    private int price;
    private String sold_num;

    public String getDjs_str() {
        return djs_str;
    }

    public void setDjs_str(String djs_str) {
        this.djs_str = djs_str;
    }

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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getDjs_time() {
        return djs_time;
    }

    public void setDjs_time(int djs_time) {
        this.djs_time = djs_time;
    }

    public int getTuan_price() {
        return tuan_price;
    }

    public void setTuan_price(int tuan_price) {
        this.tuan_price = tuan_price;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getSold_num() {
        return sold_num;
    }

    public void setSold_num(String sold_num) {
        this.sold_num = sold_num;
    }

    @Override
    public String toString() {
        return "SearchSonEntity{" +
                "djs_time=" + djs_time +
                ", djs_str='" + djs_str + '\'' +
                ", tuan_id='" + tuan_id + '\'' +
                ", title='" + title + '\'' +
                ", photo='" + photo + '\'' +
                ", tuan_price=" + tuan_price +
                ", price=" + price +
                ", sold_num='" + sold_num + '\'' +
                '}';
    }
}
