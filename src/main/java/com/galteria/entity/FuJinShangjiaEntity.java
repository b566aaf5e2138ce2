/*
 * Holds one review's author nickname, text, face and a list of strings, each stored and returned
 * through plain unchecked accessors.
 */
package com.galteria.entity;

import java.util.List;

/**
 * 商家评论; list holds the picture URLs.
 */
public class FuJinShangjiaEntity {

    private String nickname;
    private String contents;
    private String face;
    private List<String> list;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it change this entity;
     * it is null until setList is called.
     */
    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
