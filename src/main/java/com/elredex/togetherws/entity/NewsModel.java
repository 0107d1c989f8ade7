/*
 * Carries one news or video item: an int id with a getter and setter, text fields that default to
 * "", and an icon that starts as null. It is Serializable, so Java serialization can write it
 * whole. add_date can be set but not read here.
 */
package com.elredex.togetherws.entity;

import java.io.Serializable;

/**
 * A video/news item, cached by DatabaseManager keyed on id.
 */
public class NewsModel implements Serializable {

    private int id; //服务端 seqid，本地表的唯一键
    private String title = "";
    /**
     * Only icon has no default, so getIcon returns null until it is set.
     */
    private String icon;
    private String subtitle = ""; //条目链接
    private String add_date = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }
}
