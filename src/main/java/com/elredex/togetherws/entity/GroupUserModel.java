/*
 * Holds one member of a group: the group id, the member's identity fields, location, phone, a
 * state code and two time strings. It has only getters and setters, with no checks or derived
 * values.
 */
package com.elredex.togetherws.entity;

public class GroupUserModel {

	private int seqid;
	/**
	 * Group this member belongs to, held as an int; nothing here checks that it matches an
	 * existing group.
	 */
	private int groupid;
	/**
	 * This and the next two fields give the member's identity and avatar, held as given.
	 */
	private String group_user_openid;
	private String group_user_nickname;
	private String group_user_headimgurl;
	/**
	 * Country, province and city are three separate Strings, each set on its own; no field is
	 * derived from another.
	 */
	private String group_user_country;
	private String group_user_province;
	private String group_user_city;
	/**
	 * This field and the next are held as plain Strings with no format check.
	 */
	private String group_user_wxinid;
	private String group_user_wxinewm;
	/**
	 * The phone number is a String, so leading zeros and symbols are kept as entered.
	 */
	private String group_user_phone;
	/**
	 * Numeric state code; which values are allowed is not defined or checked here.
	 */
	private int group_user_state;
	/**
	 * Both time fields are Strings, so no date format is enforced and ordering compares text.
	 */
	private String lastlogintime;
	private String addtime;
	public int getSeqid() {
		return seqid;
	}
	public void setSeqid(int seqid) {
		this.seqid = seqid;
	}
	public int getGroupid() {
		return groupid;
	}
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public String getGroup_user_openid() {
		return group_user_openid;
	}
	public void setGroup_user_openid(String group_user_openid) {
		this.group_user_openid = group_user_openid;
	}
	public String getGroup_user_nickname() {
		return group_user_nickname;
	}
	public void setGroup_user_nickname(String group_user_nickname) {
		this.group_user_nickname = group_user_nickname;
	}
	public String getGroup_user_headimgurl() {
		return group_user_headimgurl;
	}
	public void setGroup_user_headimgurl(String group_user_headimgurl) {
		this.group_user_headimgurl = group_user_headimgurl;
	}
	public String getGroup_user_country() {
		return group_user_country;
	}
	public void setGroup_user_country(String group_user_country) {
		this.group_user_country = group_user_country;
	}
	public String getGroup_user_province() {
		return group_user_province;
	}
	public void setGroup_user_province(String group_user_province) {
		this.group_user_province = group_user_province;
	}
	public String getGroup_user_city() {
		return group_user_city;
	}
	public void setGroup_user_city(String group_user_city) {
		this.group_user_city = group_user_city;
	}
	public String getGroup_user_wxinid() {
		return group_user_wxinid;
	}
	public void setGroup_user_wxinid(String group_user_wxinid) {
		this.group_user_wxinid = group_user_wxinid;
	}
	public String getGroup_user_wxinewm() {
		return group_user_wxinewm;
	}
	public void setGroup_user_wxinewm(String group_user_wxinewm) {
		this.group_user_wxinewm = group_user_wxinewm;
	}
	public String getGroup_user_phone() {
		return group_user_phone;
	}
	public void setGroup_user_phone(String group_user_phone) {
		this.group_user_phone = group_user_phone;
	}
	public int getGroup_user_state() {
		return group_user_state;
	}
	public void setGroup_user_state(int group_user_state) {
		this.group_user_state = group_user_state;
	}
	public String getLastlogintime() {
		return lastlogintime;
	}
	public void setLastlogintime(String lastlogintime) {
		this.lastlogintime = lastlogintime;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	
	
	
}
