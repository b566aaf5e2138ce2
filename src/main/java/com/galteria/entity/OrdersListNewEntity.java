/*
 * Serializable record of one nearby shop, with every field, coordinates included, kept as a
 * private string. No getters, setters or toString are declared, so code outside the class can
 * reach the fields only through reflection.
 */
package com.galteria.entity;

import java.io.Serializable;

/**
 * 附近单个商铺实体类
 */
public class OrdersListNewEntity implements Serializable {

    private String shop_id;//商铺id
    private String business_id;
    private String city_id;
    private String cate;
    private String area_id;
    private String shop_name;
    /**
     * lng and lat are text, so distance math needs Double.parseDouble first, which throws on null
     * or non-numeric values.
     */
    private String lng;
    private String lat;
    private String d;
    private String full_money;
    private String new_money;
    private String fan_money;
    private String is_fan;
    private String is_new;
    private String logistics;
    private String photo;
    private String score;
    private String rate;
    private String month_num;
    private String is_pay;
    private String orderby;
    private String distribution;
    private String sold_num;

    private String intro;
    private String audit;

    private String is_open;
    private String since_money;

}
