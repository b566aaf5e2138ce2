/*
 * Holds one image entry: pic plus pcate, pcate_msg, pcateid and pid, all strings with a getter and
 * setter each. toString lists pid first, which differs from the declaration order.
 */
package com.galteria.entity;

public class ShouYeImageEntity {
    private String pic;
    private String pcate;
    private String pcate_msg;
    private String pcateid;
    private String pid;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPcate() {
        return pcate;
    }

    public void setPcate(String pcate) {
        this.pcate = pcate;
    }

    public String getPcateid() {
        return pcateid;
    }

    public void setPcateid(String pcateid) {
        this.pcateid = pcateid;
    }

    public String getPcate_msg() {
        return pcate_msg;
    }

    public void setPcate_msg(String pcate_msg) {
        this.pcate_msg = pcate_msg;
    }

    @Override
    public String toString() {
        // A field that was never set prints as "null", since concatenating a null reference yields
        // that text.
        return "ShouYeImageEntity{" +
                "pid='" + pid + '\'' +
                ", pic='" + pic + '\'' +
                ", pcate='" + pcate + '\'' +
                ", pcateid='" + pcateid + '\'' +
                ", pcate_msg='" + pcate_msg + '\'' +
                '}';
    }
}
