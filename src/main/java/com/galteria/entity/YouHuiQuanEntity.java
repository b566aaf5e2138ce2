/*
 * Mutable holder for one coupon claim record: thirteen String fields with plain accessors and a
 * toString for logging. Status, type and expiry flags are kept as the code strings listed on each
 * field, so callers compare text such as "3" rather than enum values. No setter checks its input.
 * Nothing here keeps quan_status, is_over and eptime consistent with one another; whoever fills
 * the record sets each separately.
 */
package com.galteria.entity;

public class YouHuiQuanEntity {
    private String logs_id;// 领取记录表ID
    private String order_id;// 对应发放的ID 优惠券等表ID
    private String ode_id;
    private String user_id;// 用户ID
    /**
     * Only the two codes noted are described. Any other string is stored unchanged, because the
     * setter does not check it.
     */
    private String activity_type;// 类型 1 优惠券 2团购券
    /**
     * Several shop ids can share this one string. This class does no splitting or validation of
     * it.
     */
    private String ids_str;// 关联店铺ID
    /**
     * Compared as text. A value outside 1 to 4 is kept as given, because the setter does not check
     * it.
     */
    private String quan_status;// 状态  1： 已经领取 2：使用中 3：已经使用 4：失效
    private String getcodetime;// 领取日期
    /**
     * Stays null for a claim whose use date was never set, since no default is assigned.
     */
    private String costcodetime;// 使用日期
    private String title;// 优惠券标题
    private String eptime;// 有效期

    public String getIs_over() {
        return is_over;
    }

    public void setIs_over(String is_over) {
        this.is_over = is_over;
    }

    private String code_id;// 兑换码 用于兑换
    /**
     * Not derived from eptime. The class never compares dates, so a record can hold a past eptime
     * with is_over still "0".
     */
    private String is_over;//  是否过期 0 没有过期 1 过期

    public String getCode_id() {
        return code_id;
    }

    public void setCode_id(String code_id) {
        this.code_id = code_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEptime() {
        return eptime;
    }

    public void setEptime(String eptime) {
        this.eptime = eptime;
    }

    public String getLogs_id() {
        return logs_id;
    }

    public void setLogs_id(String logs_id) {
        this.logs_id = logs_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOde_id() {
        return ode_id;
    }

    public void setOde_id(String ode_id) {
        this.ode_id = ode_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(String activity_type) {
        this.activity_type = activity_type;
    }

    public String getIds_str() {
        return ids_str;
    }

    public void setIds_str(String ids_str) {
        this.ids_str = ids_str;
    }

    public String getQuan_status() {
        return quan_status;
    }

    public void setQuan_status(String quan_status) {
        this.quan_status = quan_status;
    }

    public String getGetcodetime() {
        return getcodetime;
    }

    public void setGetcodetime(String getcodetime) {
        this.getcodetime = getcodetime;
    }

    public String getCostcodetime() {
        return costcodetime;
    }

    public void setCostcodetime(String costcodetime) {
        this.costcodetime = costcodetime;
    }

    @Override
    public String toString() {
        // Lists all thirteen fields in the order they are declared, each in single quotes.
        return "YouHuiQuanEntity{" +
                "logs_id='" + logs_id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", ode_id='" + ode_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", activity_type='" + activity_type + '\'' +
                ", ids_str='" + ids_str + '\'' +
                ", quan_status='" + quan_status + '\'' +
                ", getcodetime='" + getcodetime + '\'' +
                ", costcodetime='" + costcodetime + '\'' +
                ", title='" + title + '\'' +
                ", eptime='" + eptime + '\'' +
                ", code_id='" + code_id + '\'' +
                ", is_over='" + is_over + '\'' +
                '}';
    }
}
