/*
 * Serializable order record whose amounts, flags, times and ids are all strings, plus a nested
 * OrderSonListEtity list for the order's shops and goods. Being Serializable lets it travel as an
 * Intent extra or in a Bundle. That works only if the list's elements and the list itself are
 * serializable too. toString prints every field, including each nested item, for logging.
 */
package com.galteria.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单实体类
 */
public class OrdersListEntity implements Serializable {

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding,
     * removing or retyping a field changes it, and data serialized before the change then fails to
     * deserialize.
     */
    private String order_id;//订单id
    private String status;//订单状态
    private String shop_id;//商家ID
    private String user_id;//uid
    private String addr_id;//用户地址id
    /**
     * The amounts are strings, so sums or comparisons need parsing first: compared as strings,
     * "10" sorts before "9".
     */
    private String total_price;//订单金额
    private String logistics;//物流详清
    private String need_pay;//需要付款
    private String num;
    /**
     * new_money and fan_money are stored apart from total_price and need_pay; nothing in this
     * class derives one value from another.
     */
    private String new_money;//充值余额
    private String fan_money;//返现
    private String settlement_price;
    private String is_pay;//是否支付
    private String isping;//评论
    private String create_time;//创建时间
    private String create_ip;//ip地址
    private String audit_time;
    private String closed;
    private String month;//月份

    //连接商铺和商品的列表
    private List<OrderSonListEtity> list;

    private String delivery_name;
    private String delivery_mobile;

    public String getIsping() {
        return isping;
    }

    public void setIsping(String isping) {
        this.isping = isping;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getDelivery_mobile() {
        return delivery_mobile;
    }

    public void setDelivery_mobile(String delivery_mobile) {
        this.delivery_mobile = delivery_mobile;
    }

    public String getDelivery_name() {
        return delivery_name;
    }

    public void setDelivery_name(String delivery_name) {
        this.delivery_name = delivery_name;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAddr_id() {
        return addr_id;
    }

    public void setAddr_id(String addr_id) {
        this.addr_id = addr_id;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getLogistics() {
        return logistics;
    }

    public void setLogistics(String logistics) {
        this.logistics = logistics;
    }

    public String getNeed_pay() {
        return need_pay;
    }

    public void setNeed_pay(String need_pay) {
        this.need_pay = need_pay;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getNew_money() {
        return new_money;
    }

    public void setNew_money(String new_money) {
        this.new_money = new_money;
    }

    public String getFan_money() {
        return fan_money;
    }

    public void setFan_money(String fan_money) {
        this.fan_money = fan_money;
    }

    public String getSettlement_price() {
        return settlement_price;
    }

    public void setSettlement_price(String settlement_price) {
        this.settlement_price = settlement_price;
    }

    public String getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(String is_pay) {
        this.is_pay = is_pay;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCreate_ip() {
        return create_ip;
    }

    public void setCreate_ip(String create_ip) {
        this.create_ip = create_ip;
    }

    public String getAudit_time() {
        return audit_time;
    }

    public void setAudit_time(String audit_time) {
        this.audit_time = audit_time;
    }

    public String getClosed() {
        return closed;
    }

    public void setClosed(String closed) {
        this.closed = closed;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this order.
     */
    public List<OrderSonListEtity> getList() {
        return list;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setList(List<OrderSonListEtity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // A null field or list prints as "null" through string concatenation. A long nested list
        // makes one long log line, since every item's toString is included.
        return "OrdersListEntity{" +
                "order_id='" + order_id + '\'' +
                ", status='" + status + '\'' +
                ", shop_id='" + shop_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", addr_id='" + addr_id + '\'' +
                ", total_price='" + total_price + '\'' +
                ", logistics='" + logistics + '\'' +
                ", need_pay='" + need_pay + '\'' +
                ", num='" + num + '\'' +
                ", new_money='" + new_money + '\'' +
                ", fan_money='" + fan_money + '\'' +
                ", settlement_price='" + settlement_price + '\'' +
                ", is_pay='" + is_pay + '\'' +
                ", isping='" + isping + '\'' +
                ", create_time='" + create_time + '\'' +
                ", create_ip='" + create_ip + '\'' +
                ", audit_time='" + audit_time + '\'' +
                ", closed='" + closed + '\'' +
                ", month='" + month + '\'' +
                ", delivery_name='" + delivery_name + '\'' +
                ", delivery_mobile='" + delivery_mobile + '\'' +
                ", list=" + list +
                '}';
    }

}
