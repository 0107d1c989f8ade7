/*
 * Describes one payment option: an int type code, description text, a recommended marker, a
 * selected flag and an int icon id.
 */
package com.elredex.togetherws.entity;

/**
 * A payment method row.
 */
public class PayTypeEntity {

    /**
     * type is compared as an int code, and values other than the two listed have no meaning given
     * here.
     */
    private int type; //0 微信, 1 支付宝
    private String desc = "";
    private int tj; //推荐
    private boolean issel; //选中
    /**
     * payicon is an int, so a row whose icon was never set reports 0.
     */
    private int payicon; //图标资源 id

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTj(int tj) {
        this.tj = tj;
    }

    public boolean issel() {
        return issel;
    }

    public void setIssel(boolean issel) {
        this.issel = issel;
    }

    public int getPayicon() {
        return payicon;
    }

    public void setPayicon(int payicon) {
        this.payicon = payicon;
    }
}
