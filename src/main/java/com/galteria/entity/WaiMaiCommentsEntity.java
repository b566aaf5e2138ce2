/*
 * A takeout review: the shop and order it belongs to, the reviewer's nickname and face, the text,
 * a reply, a score and a display date, all strings, plus a list of picture URLs. It has only plain
 * getters and setters, and nothing in it is parsed or validated.
 */
package com.galteria.entity;

import java.util.List;

/**
 * 外卖评论; pic holds the picture URLs.
 */
public class WaiMaiCommentsEntity {

    private String shop_id;
    private String order_id;
    private String nickname;
    private String face;
    private String contents;
    private String reply;
    /**
     * The score is text, so sorting or averaging must parse it, and it stays null unless set.
     */
    private String score;
    private String show_date;
    private List<String> pic;

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getShow_date() {
        return show_date;
    }

    public void setShow_date(String show_date) {
        this.show_date = show_date;
    }

    public List<String> getPic() {
        return pic;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show through getPic.
     */
    public void setPic(List<String> pic) {
        this.pic = pic;
    }
}
