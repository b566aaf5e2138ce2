/*
 * Mutable holder for one order record. Every field is a String with a plain getter and setter.
 * toString prints all twelve fields in name='value' form for logging. No field is parsed or
 * checked, so prices, counts and dates keep whatever text the caller set, and unset fields read
 * back as null.
 */
package com.galteria.entity;

public class TuanGouOrdersEntity {
    private String order_id;// 订单ID
    private String shop_id;// 商家id
    private String title;// 订单标题
    private String photo;// 订单缩略图
    private String total_price;// 总额
    /**
     * Held as text like the other amounts. Nothing in this class relates it to total_price or
     * need_pay by arithmetic.
     */
    private String tuan_price;

    public String getTuan_price() {
        return tuan_price;
    }

    public void setTuan_price(String tuan_price) {
        this.tuan_price = tuan_price;
    }

    /**
     * Set independently of total_price, since nothing here computes one from the other.
     */
    private String need_pay;// 需付款

    public String getNeed_pay() {
        return need_pay;
    }

    public void setNeed_pay(String need_pay) {
        this.need_pay = need_pay;
    }

    public String getUse_integral() {
        return use_integral;
    }

    public void setUse_integral(String use_integral) {
        this.use_integral = use_integral;
    }

    private String use_integral;
    private String status;// 状态

    /**
     * Quantity as a string, so callers must parse it before any arithmetic. A null or non-numeric
     * value fails at that parse, not here.
     */
    private String num;// 数量

    private String create_time;// 创建日期

    /**
     * No link to order_id is kept. Both are set separately by whoever fills the record.
     */
    private String tuan_id;

    public String getTuan_id() {
        return tuan_id;
    }

    public void setTuan_id(String tuan_id) {
        this.tuan_id = tuan_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes. A null field prints as 'null', because string
        // concatenation turns null into the text null.
        return "TuanGouOrdersEntity{" +
                "order_id='" + order_id + '\'' +
                ", shop_id='" + shop_id + '\'' +
                ", title='" + title + '\'' +
                ", photo='" + photo + '\'' +
                ", total_price='" + total_price + '\'' +
                ", tuan_price='" + tuan_price + '\'' +
                ", need_pay='" + need_pay + '\'' +
                ", status='" + status + '\'' +
                ", num='" + num + '\'' +
                ", create_time='" + create_time + '\'' +
                ", tuan_id='" + tuan_id + '\'' +
                ", use_integral='" + use_integral + '\'' +
                '}';
    }
}
