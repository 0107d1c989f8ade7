package com.elredex.togetherws.entity;

/**
 * Upload payload of a goods item or a mini-program. Fields left null are not sent.
 */
public class UploadGoodInfo {

    private String goodsid; //编辑时才有
    private String userid;
    private String goodsname;
    private String scprice;
    private String price;
    private String basicinfo;
    private String goodstypename;
    private String goodspic; //本地图片路径
    private String nickname;
    private String headimgurl;
    private String wxinid;
    private String wxinewm;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getScprice() {
        return scprice;
    }

    public void setScprice(String scprice) {
        this.scprice = scprice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBasicinfo() {
        return basicinfo;
    }

    public void setBasicinfo(String basicinfo) {
        this.basicinfo = basicinfo;
    }

    public String getGoodstypename() {
        return goodstypename;
    }

    public void setGoodstypename(String goodstypename) {
        this.goodstypename = goodstypename;
    }

    public String getGoodspic() {
        return goodspic;
    }

    public void setGoodspic(String goodspic) {
        this.goodspic = goodspic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getWxinid() {
        return wxinid;
    }

    public void setWxinid(String wxinid) {
        this.wxinid = wxinid;
    }

    public String getWxinewm() {
        return wxinewm;
    }

    public void setWxinewm(String wxinewm) {
        this.wxinewm = wxinewm;
    }
}
