/*
 * Holds one goods record: its type, name, two prices, image lists, maker and add time, plus the
 * poster's profile fields and a hit count. It implements Serializable and has only plain getters
 * and setters, with no checks or conversions.
 */
package com.elredex.togetherws.entity;

import java.io.Serializable;

public class GoodsModel implements Serializable{

	/**
	 * Identifier of this record; no uniqueness is checked here.
	 */
	private int seqid;
	/**
	 * Type identifier held next to mall_goods_typename, which carries the type's display name in
	 * the same record.
	 */
	private int mall_goods_typeid;
	private String mall_goods_name;//商品名称
	/**
	 * Both prices are float values, stored exactly as set, and nothing compares the selling price
	 * with the market price.
	 */
	private float mall_goods_price;//商品价格
	private float mall_goods_scprice;//市场价格
	/**
	 * One string holding several image references separated by commas; splitting it is left to the
	 * reader of this field.
	 */
	private String mall_goods_basicinfo;//基本信息图片多个逗号分隔
	/**
	 * Also a single comma-grouped string; nothing here parses it.
	 */
	private String mall_goods_details;//详情图片多组逗号分组
	private String mall_goods_company;//生产厂商
	/**
	 * Kept as a String, so no date format is enforced and sorting by this field compares text.
	 */
	private String addtime;//添加时间
	/**
	 * Stored as a plain int; nothing here guards against negative counts.
	 */
	private int hit;//点赞数量
	/**
	 * This and the next five fields describe the poster and the type name, filled alongside the
	 * goods fields in the same object.
	 */
	private String headimgurl;
	private String nickname;
	private String wxinid;
	private String wxinewm;
	private String mall_goods_typename;
	/**
	 * A String like addtime, so any time format the source supplies is kept unchanged.
	 */
	private String lastlogintime;
	
	public int getHit() {
		return hit;
	}
	public void setHit(int hit) {
		this.hit = hit;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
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
	public String getMall_goods_typename() {
		return mall_goods_typename;
	}
	public void setMall_goods_typename(String mall_goods_typename) {
		this.mall_goods_typename = mall_goods_typename;
	}
	public String getLastlogintime() {
		return lastlogintime;
	}
	public void setLastlogintime(String lastlogintime) {
		this.lastlogintime = lastlogintime;
	}
	public int getSeqid() {
		return seqid;
	}
	public void setSeqid(int seqid) {
		this.seqid = seqid;
	}
	public int getMall_goods_typeid() {
		return mall_goods_typeid;
	}
	public void setMall_goods_typeid(int mall_goods_typeid) {
		this.mall_goods_typeid = mall_goods_typeid;
	}
	public String getMall_goods_name() {
		return mall_goods_name;
	}
	public void setMall_goods_name(String mall_goods_name) {
		this.mall_goods_name = mall_goods_name;
	}
	public float getMall_goods_price() {
		return mall_goods_price;
	}
	public void setMall_goods_price(float mall_goods_price) {
		this.mall_goods_price = mall_goods_price;
	}
	public float getMall_goods_scprice() {
		return mall_goods_scprice;
	}
	public void setMall_goods_scprice(float mall_goods_scprice) {
		this.mall_goods_scprice = mall_goods_scprice;
	}
	public String getMall_goods_basicinfo() {
		return mall_goods_basicinfo;
	}
	public void setMall_goods_basicinfo(String mall_goods_basicinfo) {
		this.mall_goods_basicinfo = mall_goods_basicinfo;
	}
	public String getMall_goods_details() {
		return mall_goods_details;
	}
	public void setMall_goods_details(String mall_goods_details) {
		this.mall_goods_details = mall_goods_details;
	}
	public String getMall_goods_company() {
		return mall_goods_company;
	}
	public void setMall_goods_company(String mall_goods_company) {
		this.mall_goods_company = mall_goods_company;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	
	
	
}
