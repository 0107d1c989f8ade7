/*
 * Gathers the values for one team upload through setters only. All fields start as null, and
 * groupid stays unset when a new team is created rather than edited.
 */
package com.elredex.togetherws.entity;

/**
 * Upload payload of a team. Fields left null are not sent.
 */
public class UploadGroupInfo {

    private String groupid; //编辑时才有
    private String userid;
    private String group_name;
    private String mydesc;
    private String group_city;
    /**
     * grouplogo is a device file path, not a URL.
     */
    private String grouplogo; //本地图片路径

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setMydesc(String mydesc) {
        this.mydesc = mydesc;
    }

    public void setGroup_city(String group_city) {
        this.group_city = group_city;
    }

    public void setGrouplogo(String grouplogo) {
        this.grouplogo = grouplogo;
    }
}
