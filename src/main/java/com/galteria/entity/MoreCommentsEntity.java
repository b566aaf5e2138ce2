/*
 * Holds one comment's fields as plain strings with a matching getter and setter for each. toString
 * prints every field for logging.
 */
package com.galteria.entity;

/**
 * 评论实体
 */
public class MoreCommentsEntity {

    /**
     * Both ids are strings, so compare them with equals rather than ==.
     */
    private String dianping_id;
    private String shop_id;
    private String contents;//评论信息
    /**
     * show_date stays as the text it was given; nothing here parses or formats it.
     */
    private String show_date;//评论日期
    private String nickname;//用户昵称
    /**
     * Several image paths share this one string; splitting on "," yields them, so "a.jpg,b.jpg"
     * gives two paths.
     */
    private String pics;//图片，","分割

    public String getDianping_id() {
        return dianping_id;
    }

    public void setDianping_id(String dianping_id) {
        this.dianping_id = dianping_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getShow_date() {
        return show_date;
    }

    public void setShow_date(String show_date) {
        this.show_date = show_date;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }



    @Override
    public String toString() {
        return "MoreCommentsEntity{" +
                "dianping_id='" + dianping_id + '\'' +
                ", shop_id='" + shop_id + '\'' +
                ", contents='" + contents + '\'' +
                ", show_date='" + show_date + '\'' +
                ", nickname='" + nickname + '\'' +
                ", pics='" + pics + '\'' +
                '}';
    }


}
