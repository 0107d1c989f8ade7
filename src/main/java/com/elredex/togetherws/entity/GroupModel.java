/*
 * Holds one group: its leader's identity and phone, logo, name, city, the group's own code images,
 * a description, level and visibility codes, two member counts and two time strings. Each setter
 * writes only its own field, so no value is derived from another.
 */
package com.elredex.togetherws.entity;

public class GroupModel {

	private int seqid;
	/**
	 * This and the next three fields describe the group leader inside the group record itself.
	 */
	private String group_leader_openid;
	private String group_leader_nickname;
	private String group_leader_headimgurl;
	private String group_leader_phone;
	/**
	 * Image references for the logo and the codes below are held as plain Strings with no URL or
	 * format check.
	 */
	private String group_logo;
	private String group_name;
	private String group_city;
	private String group_wxinid;
	private String group_wxinewm;
	private String group_shopewm;
	private String group_desc;
	/**
	 * Stores the level as a zero-based code: 0 stands for level 1 and 1 for level 2.
	 */
	private int group_level;//0-表示1级,1-表示2级；
	/**
	 * Visibility code: 0 is hidden and 1 is public.
	 */
	private int group_state;//0-表示隐身，1-表示公开
	/**
	 * By the field comments, a group with 5 members plus its leader holds 5 here and 6 in
	 * group_user_count_all; nothing in the class keeps the two in step.
	 */
	private int group_user_count;//组内人数，不包括团长
	private int group_user_count_all;//组内人数，包括团长
	/**
	 * Both time fields are Strings, so no date format is enforced and comparing them compares
	 * text.
	 */
	private String lastlogintime;
	private String addtime;
	
	public int getGroup_user_count() {
		return group_user_count;
	}
	public int getGroup_user_count_all() {
		return group_user_count_all;
	}
	/**
	 * Sets only the total; group_user_count is left unchanged.
	 */
	public void setGroup_user_count_all(int group_user_count_all) {
		this.group_user_count_all = group_user_count_all;
	}
	/**
	 * Sets only the count without the leader; group_user_count_all is left unchanged.
	 */
	public void setGroup_user_count(int group_user_count) {
		this.group_user_count = group_user_count;
	}
	public String getGroup_leader_headimgurl() {
		return group_leader_headimgurl;
	}
	public void setGroup_leader_headimgurl(String group_leader_headimgurl) {
		this.group_leader_headimgurl = group_leader_headimgurl;
	}
	public String getGroup_leader_nickname() {
		return group_leader_nickname;
	}
	public void setGroup_leader_nickname(String group_leader_nickname) {
		this.group_leader_nickname = group_leader_nickname;
	}
	public int getSeqid() {
		return seqid;
	}
	public void setSeqid(int seqid) {
		this.seqid = seqid;
	}
	public String getGroup_leader_openid() {
		return group_leader_openid;
	}
	public void setGroup_leader_openid(String group_leader_openid) {
		this.group_leader_openid = group_leader_openid;
	}
	public String getGroup_leader_phone() {
		return group_leader_phone;
	}
	public void setGroup_leader_phone(String group_leader_phone) {
		this.group_leader_phone = group_leader_phone;
	}
	public String getGroup_logo() {
		return group_logo;
	}
	public void setGroup_logo(String group_logo) {
		this.group_logo = group_logo;
	}
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getGroup_city() {
		return group_city;
	}
	public void setGroup_city(String group_city) {
		this.group_city = group_city;
	}
	public int getGroup_level() {
		return group_level;
	}
	public void setGroup_level(int group_level) {
		this.group_level = group_level;
	}
	public int getGroup_state() {
		return group_state;
	}
	public void setGroup_state(int group_state) {
		this.group_state = group_state;
	}
	public String getGroup_wxinid() {
		return group_wxinid;
	}
	public void setGroup_wxinid(String group_wxinid) {
		this.group_wxinid = group_wxinid;
	}
	public String getGroup_wxinewm() {
		return group_wxinewm;
	}
	public void setGroup_wxinewm(String group_wxinewm) {
		this.group_wxinewm = group_wxinewm;
	}
	public String getGroup_shopewm() {
		return group_shopewm;
	}
	public void setGroup_shopewm(String group_shopewm) {
		this.group_shopewm = group_shopewm;
	}
	public String getGroup_desc() {
		return group_desc;
	}
	public void setGroup_desc(String group_desc) {
		this.group_desc = group_desc;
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
