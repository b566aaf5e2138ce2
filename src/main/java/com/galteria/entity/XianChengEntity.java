/*
 * Holds one category together with its child entries: six String attributes and a list of
 * XianChengSonEntity children, all read and written through plain accessors. The setter stores the
 * given list reference as is, so later changes made through that list show up here too.
 */
package com.galteria.entity;

import java.util.List;

public class XianChengEntity {
    private String cateid;// 分类id
    private String catename;// 分类名称

    private String catedesc;// 分类描述
    private String catelogo;// 分类 LOGO
    private String catetime;// 添加时间
    /**
     * Sort key as text, where string order differs from numeric order: "10" sorts before "2".
     */
    private String  cateorder;// 排序
    /**
     * Null until setSonEntityList is called, so callers iterating it must check for null first.
     */
    private List<XianChengSonEntity> sonEntityList;

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

    public String getCatedesc() {
        return catedesc;
    }

    public void setCatedesc(String catedesc) {
        this.catedesc = catedesc;
    }

    public String getCatelogo() {
        return catelogo;
    }

    public void setCatelogo(String catelogo) {
        this.catelogo = catelogo;
    }

    public String getCatetime() {
        return catetime;
    }

    public void setCatetime(String catetime) {
        this.catetime = catetime;
    }

    public String getCateorder() {
        return cateorder;
    }

    public void setCateorder(String cateorder) {
        this.cateorder = cateorder;
    }

    public List<XianChengSonEntity> getSonEntityList() {
        return sonEntityList;
    }

    /**
     * Keeps the caller's list object rather than a new one, so the caller and this entity share
     * it.
     */
    public void setSonEntityList(List<XianChengSonEntity> sonEntityList) {
        this.sonEntityList = sonEntityList;
    }

    @Override
    public String toString() {
        // Prints the child list through List.toString, which calls each child's toString in turn.
        return "XianChengEntity{" +
                "cateid='" + cateid + '\'' +
                ", catename='" + catename + '\'' +
                ", catedesc='" + catedesc + '\'' +
                ", catelogo='" + catelogo + '\'' +
                ", catetime='" + catetime + '\'' +
                ", cateorder='" + cateorder + '\'' +
                ", sonEntityList=" + sonEntityList +
                '}';
    }
}
