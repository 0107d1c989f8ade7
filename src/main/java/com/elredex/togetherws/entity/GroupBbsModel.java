/*
 * Holds one post in a group: the group id, the picture, the text, the poster's identity fields, a
 * state code and the add time. Unlike the goods models it does not implement Serializable.
 */
package com.elredex.togetherws.entity;

public class GroupBbsModel {

	private int seqid;
	/**
	 * Group this post belongs to, held as an int; nothing here checks that the group exists.
	 */
	private int groupid;
	/**
	 * Picture reference for the post, held as one String with no format check.
	 */
	private String group_bbs_pic;
	private String group_bbs_info;
	/**
	 * This and the next three fields copy the poster's identity into the post, so a reader can
	 * show the author without a second lookup.
	 */
	private String group_bbs_openid;
	private String group_bbs_nickname;
	private String group_bbs_headimgurl;
	private String group_bbs_wxinid;
	/**
	 * Numeric state code; which values are allowed is not defined or checked here.
	 */
	private int group_bbs_state;
	/**
	 * Kept as a String, so time formatting and ordering depend on the text the source supplies.
	 */
	private String addtime;
	
	public String getGroup_bbs_wxinid() {
		return group_bbs_wxinid;
	}
	public void setGroup_bbs_wxinid(String group_bbs_wxinid) {
		this.group_bbs_wxinid = group_bbs_wxinid;
	}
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
	public String getGroup_bbs_pic() {
		return group_bbs_pic;
	}
	public void setGroup_bbs_pic(String group_bbs_pic) {
		this.group_bbs_pic = group_bbs_pic;
	}
	public String getGroup_bbs_info() {
		return group_bbs_info;
	}
	public void setGroup_bbs_info(String group_bbs_info) {
		this.group_bbs_info = group_bbs_info;
	}
	public String getGroup_bbs_openid() {
		return group_bbs_openid;
	}
	public void setGroup_bbs_openid(String group_bbs_openid) {
		this.group_bbs_openid = group_bbs_openid;
	}
	public String getGroup_bbs_nickname() {
		return group_bbs_nickname;
	}
	public void setGroup_bbs_nickname(String group_bbs_nickname) {
		this.group_bbs_nickname = group_bbs_nickname;
	}
	public String getGroup_bbs_headimgurl() {
		return group_bbs_headimgurl;
	}
	public void setGroup_bbs_headimgurl(String group_bbs_headimgurl) {
		this.group_bbs_headimgurl = group_bbs_headimgurl;
	}
	public int getGroup_bbs_state() {
		return group_bbs_state;
	}
	public void setGroup_bbs_state(int group_bbs_state) {
		this.group_bbs_state = group_bbs_state;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	
	
}
