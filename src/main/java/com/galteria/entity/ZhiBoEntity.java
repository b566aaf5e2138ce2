/*
 * Mutable holder for one live-video list entry: five String fields, including the stream link and
 * an image, each with a plain getter and setter and printed by toString. No field is checked, so a
 * null or malformed link passes straight through to whatever code reads it.
 */
package com.galteria.entity;

public class ZhiBoEntity { // 视频直播列表
    private String svId;//  视频主播id
    private String shopid;// 商家id
    private String videourl;// 视频链接
    private String videodesc;// 描述

    public String getVpic() {
        return vpic;
    }

    public void setVpic(String vpic) {
        this.vpic = vpic;
    }

    private String vpic;// 头像

    public String getSvId() {
        return svId;
    }

    public void setSvId(String svId) {
        this.svId = svId;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getVideodesc() {
        return videodesc;
    }

    public void setVideodesc(String videodesc) {
        this.videodesc = videodesc;
    }

    @Override
    public String toString() {
        // Each value is quoted, so an unset field shows as 'null'.
        return "ZhiBoEntity{" +
                "svId='" + svId + '\'' +
                ", shopid='" + shopid + '\'' +
                ", videourl='" + videourl + '\'' +
                ", videodesc='" + videodesc + '\'' +
                ", vpic='" + vpic + '\'' +
                '}';
    }
}
