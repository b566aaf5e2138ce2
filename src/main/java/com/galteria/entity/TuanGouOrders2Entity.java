/*
 * Holds one order entry: ids, title, photo, prices, status, count, time, points used and actype,
 * all strings with a getter and setter each. toString prints every field for logging. It is not
 * Serializable, unlike OrdersListEntity, so it cannot go into an Intent as a Serializable extra,
 * and it carries no nested list.
 */
package com.galteria.entity;

public class TuanGouOrders2Entity {
    private String order_id;//订单id
    private String shop_id;//商家id
    private String title;//标题
    private String photo;//图片
    /**
     * total_price, tuan_price and need_pay are three independent strings; nothing here computes
     * need_pay from the others. Parse them before comparing, since as strings "100" sorts before
     * "99".
     */
    private String total_price;//总价
    private String tuan_price;//现在价格
    private String need_pay;//需要支付
    private String status;//状态
    /**
     * num is text; Integer.parseInt(num) gives the count and throws NumberFormatException on null
     * or non-numeric input.
     */
    private String num;//个数
    private String create_time;//时间
    private String tuan_id;//团购id
    private String use_integral;//使用积分
    private String  actype;//活动商品

    public String getActype() {
        return actype;
    }

    public void setActype(String actype) {
        this.actype = actype;
    }

    public String getTuan_price() {
        return tuan_price;
    }

    public void setTuan_price(String tuan_price) {
        this.tuan_price = tuan_price;
    }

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
        // Any field that was never set prints as the word null.
        return "TuanGouOrders2Entity{" +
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
                ", actype='" + actype + '\'' +
                '}';
    }
}
