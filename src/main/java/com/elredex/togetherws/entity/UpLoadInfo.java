/*
 * Carries a user's profile fields as Strings for one upload: nickname, user id, avatar, code
 * images with a description, a personal description, sex, province and city. It only stores and
 * returns values, with no checks.
 */
package com.elredex.togetherws.entity;

public class UpLoadInfo {

	private String nickname;
	/**
	 * User id is a String, not a number, so ids with leading zeros or letters are kept as given.
	 */
	private String userid;
	private String headimgurl;
	private String wxinid;
	private String wxinewm;
	/**
	 * This group code image has its own description field, wxingroupewm_desc, which is set
	 * separately.
	 */
	private String wxingroupewm;
	private String mydesc;
	private String wxingroupewm_desc;
	/**
	 * Sex is held as free text, so no set of allowed values is enforced.
	 */
	private String sex;
	/**
	 * Province and city are separate Strings; nothing here checks that they match each other.
	 */
	private String province;
	private String city;
	
	public String getHeadimgurl() {
		return headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
	public String getWxinewm() {
		return wxinewm;
	}
	public void setWxinewm(String wxinewm) {
		this.wxinewm = wxinewm;
	}
	public String getWxingroupewm() {
		return wxingroupewm;
	}
	public void setWxingroupewm(String wxingroupewm) {
		this.wxingroupewm = wxingroupewm;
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
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getMydesc() {
		return mydesc;
	}
	public void setMydesc(String mydesc) {
		this.mydesc = mydesc;
	}
	public String getWxingroupewm_desc() {
		return wxingroupewm_desc;
	}
	public void setWxingroupewm_desc(String wxingroupewm_desc) {
		this.wxingroupewm_desc = wxingroupewm_desc;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	
	

}
