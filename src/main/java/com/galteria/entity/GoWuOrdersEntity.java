/*
 * Holds one order: its id, two int totals, status, create_time, ptype, the recipient's name,
 * mobile and address with addr_id, and the list of GlistEntity items. It is Serializable, so a
 * whole order, items included, can be put into an Intent or Bundle.
 */
package com.galteria.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 购物订单.
 */
public class GoWuOrdersEntity implements Serializable {

    private String order_id;
    /**
     * The two totals are ints while every other value here is a String, so they hold whole numbers
     * only.
     */
    private int total_price;
    private int total_express;
    /**
     * status and create_time are kept as the raw strings received; nothing here parses or checks
     * them.
     */
    private String status;
    private String use_integral;
    private String create_time;
    private String ptype;
    private String name;
    private String mobile;
    private String addr;
    private String addr_id;
    /**
     * Serialization writes this list too, so its implementation must be serializable, such as
     * ArrayList; its GlistEntity elements already are.
     */
    private List<GlistEntity> glist;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getTotal_price() {
        return total_price;
    }

    public void setTotal_price(int total_price) {
        this.total_price = total_price;
    }

    public int getTotal_express() {
        return total_express;
    }

    public void setTotal_express(int total_express) {
        this.total_express = total_express;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUse_integral() {
        return use_integral;
    }

    public void setUse_integral(String use_integral) {
        this.use_integral = use_integral;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAddr_id() {
        return addr_id;
    }

    public void setAddr_id(String addr_id) {
        this.addr_id = addr_id;
    }

    public List<GlistEntity> getGlist() {
        return glist;
    }

    public void setGlist(List<GlistEntity> glist) {
        this.glist = glist;
    }
}
