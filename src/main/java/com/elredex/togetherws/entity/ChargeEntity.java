/*
 * Describes one selectable recharge option with display text and two flags, one marking a
 * recommended row and one the current selection, both false on a new object. title, price, zhekou
 * and cycle default to "", but desc and content start as null, so readers of getDesc or getContent
 * must handle null.
 */
package com.elredex.togetherws.entity;

/**
 * A package or option row of the recharge screens.
 */
public class ChargeEntity {

    private String title = "";
    private String price = "";
    private boolean istj; //推荐
    private boolean issel; //选中
    private String zhekou = ""; //折扣文字
    private String desc;
    private String content; //为 null 时显示 title
    private String cycle = ""; //时长

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean istj() {
        return istj;
    }

    public void setIstj(boolean istj) {
        this.istj = istj;
    }

    /**
     * Selection is stored per row, so keeping only one row selected is up to the code that calls
     * setIssel.
     */
    public boolean issel() {
        return issel;
    }

    public void setIssel(boolean issel) {
        this.issel = issel;
    }

    public String getZhekou() {
        return zhekou;
    }

    public void setZhekou(String zhekou) {
        this.zhekou = zhekou;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }
}
