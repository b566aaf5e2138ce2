/*
 * Mutable holder for one shop record: mostly String fields plus three Integer amounts, each with a
 * plain getter and setter. Flags such as is_open, is_pay, is_fan, is_new and audit are kept as raw
 * code text rather than booleans, so callers compare strings against the codes noted on each
 * field. No setter validates or converts its input. toString prints all twenty-three fields for
 * logging.
 */
package com.galteria.entity;

public class WaiMaiShangJiaEntity {
    private String shop_id;// 商家id
    private String shop_name;// 商家名称
    private String city_id;// 站点id
    /**
     * Stored as text, so a check against the noted codes is a string comparison such as
     * "1".equals(getIs_open()). A null here means the value was never set.
     */
    private String is_open;// 店铺状态(1营业2休息)
    private String is_pay;// 支持在线支付 (1:是)
    private String is_fan;// 返利 是否开启 1:是
    private String fan_money;// 满减
    private String is_new;// 有新优惠(1:是)
    /**
     * Several ids share this one string. For example "3,7" split on a comma gives two entries, but
     * this class never splits it itself.
     */
    private String cate;// 多个分类用英文逗号隔开
    /**
     * Integer rather than int, so an unset value stays null. Auto-unboxing it, for instance in a
     * comparison with an int, would throw NullPointerException.
     */
    private Integer full_money;// 满多少
    private Integer new_money;// 返多少(元)
    /**
     * Same rule as full_money: null until set, and unboxing null throws.
     */
    private Integer logistics;// 起送价
    /**
     * Unlike logistics this amount is a String, so the two cannot be compared without parsing this
     * one first.
     */
    private String since_money;// 自取价格
    /**
     * Counts are held as text. Sorting by them as strings would put "10" before "9", so callers
     * need numeric parsing first.
     */
    private String sold_num;// 销量
    private String month_num;// 月销量
    private String intro;// 商家公告
    /**
     * Sort key kept as text, with the same string-versus-number ordering caveat as the counts.
     */
    private String orderby;// 排序
    private String distribution;// 配送信息
    private String audit;// 审核通过(1:是)

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    private String d;

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(String is_pay) {
        this.is_pay = is_pay;
    }

    public String getIs_fan() {
        return is_fan;
    }

    public void setIs_fan(String is_fan) {
        this.is_fan = is_fan;
    }

    public String getFan_money() {
        return fan_money;
    }

    public void setFan_money(String fan_money) {
        this.fan_money = fan_money;
    }

    public String getIs_new() {
        return is_new;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public Integer getFull_money() {
        return full_money;
    }

    public void setFull_money(Integer full_money) {
        this.full_money = full_money;
    }

    public Integer getNew_money() {
        return new_money;
    }

    public void setNew_money(Integer new_money) {
        this.new_money = new_money;
    }

    public Integer getLogistics() {
        return logistics;
    }

    public void setLogistics(Integer logistics) {
        this.logistics = logistics;
    }

    public String getSince_money() {
        return since_money;
    }

    public void setSince_money(String since_money) {
        this.since_money = since_money;
    }

    public String getSold_num() {
        return sold_num;
    }

    public void setSold_num(String sold_num) {
        this.sold_num = sold_num;
    }

    public String getMonth_num() {
        return month_num;
    }

    public void setMonth_num(String month_num) {
        this.month_num = month_num;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public String getDistribution() {
        return distribution;
    }

    public void setDistribution(String distribution) {
        this.distribution = distribution;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    private String photo;// 图片

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Rating values are strings too, so any average or comparison needs parsing, and a null or
     * non-numeric value fails at that point.
     */
    private String rate;// 好评率
    private String score;// 服务评分

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    @Override
    public String toString() {
        // Integer fields print without quotes and String fields with them. An unset Integer
        // therefore shows as null and an unset String as 'null'.
        return "WaiMaiShangJiaEntity{" +
                "shop_id='" + shop_id + '\'' +
                ", shop_name='" + shop_name + '\'' +
                ", city_id='" + city_id + '\'' +
                ", is_open='" + is_open + '\'' +
                ", is_pay='" + is_pay + '\'' +
                ", is_fan='" + is_fan + '\'' +
                ", fan_money='" + fan_money + '\'' +
                ", is_new='" + is_new + '\'' +
                ", cate='" + cate + '\'' +
                ", full_money=" + full_money +
                ", new_money=" + new_money +
                ", logistics=" + logistics +
                ", since_money='" + since_money + '\'' +
                ", sold_num='" + sold_num + '\'' +
                ", month_num='" + month_num + '\'' +
                ", intro='" + intro + '\'' +
                ", orderby='" + orderby + '\'' +
                ", distribution='" + distribution + '\'' +
                ", audit='" + audit + '\'' +
                ", photo='" + photo + '\'' +
                ", rate='" + rate + '\'' +
                ", score='" + score + '\'' +
                ", d='" + d + '\'' +
                '}';
    }
}
