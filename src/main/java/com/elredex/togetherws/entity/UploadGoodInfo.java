/*
 * Gathers the values for one goods or mini-program upload. It has only setters, and every field
 * starts as null rather than "". An upload of a new item leaves goodsid unset, while an edit sets
 * it.
 */
package com.elredex.togetherws.entity;

/**
 * Upload payload of a goods item or a mini-program. Fields left null are not sent.
 */
public class UploadGoodInfo {

    private String goodsid; //编辑时才有
    private String userid;
    private String goodsname;
    /**
     * scprice and price are kept as text, so they arrive exactly as typed and are not checked as
     * numbers here.
     */
    private String scprice;
    private String price;
    private String basicinfo;
    private String goodstypename;
    /**
     * goodspic names a file on the device, not a URL.
     */
    private String goodspic; //本地图片路径
    private String nickname;
    private String headimgurl;
    private String wxinid;
    private String wxinewm;

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public void setScprice(String scprice) {
        this.scprice = scprice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setBasicinfo(String basicinfo) {
        this.basicinfo = basicinfo;
    }

    public void setGoodstypename(String goodstypename) {
        this.goodstypename = goodstypename;
    }

    public void setGoodspic(String goodspic) {
        this.goodspic = goodspic;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setWxinid(String wxinid) {
        this.wxinid = wxinid;
    }

    public void setWxinewm(String wxinewm) {
        this.wxinewm = wxinewm;
    }
}
