/*
 * Adds three mini-program fields (name, QR code address and basic info) to the fields it inherits.
 * All three default to "", so reads are never null unless null is set.
 */
package com.elredex.togetherws.entity;

/**
 * A mini-program entry. The owner fields, seqid, hit, addtime and type name come from GoodsModel.
 */
public class XiaochengxuModel extends GoodsModel {

    private String mall_xiaochengxu_name = "";
    private String mall_xiaochengxu_ewm = ""; //二维码地址
    private String mall_xiaochengxu_basicinfo = "";

    public String getMall_xiaochengxu_name() {
        return mall_xiaochengxu_name;
    }

    public void setMall_xiaochengxu_name(String mall_xiaochengxu_name) {
        this.mall_xiaochengxu_name = mall_xiaochengxu_name;
    }

    /**
     * The QR code address is held as text, and loading the image is left to callers.
     */
    public String getMall_xiaochengxu_ewm() {
        return mall_xiaochengxu_ewm;
    }

    public void setMall_xiaochengxu_ewm(String mall_xiaochengxu_ewm) {
        this.mall_xiaochengxu_ewm = mall_xiaochengxu_ewm;
    }

    /**
     * basicinfo is plain text here, with no length check.
     */
    public String getMall_xiaochengxu_basicinfo() {
        return mall_xiaochengxu_basicinfo;
    }

    public void setMall_xiaochengxu_basicinfo(String mall_xiaochengxu_basicinfo) {
        this.mall_xiaochengxu_basicinfo = mall_xiaochengxu_basicinfo;
    }
}
