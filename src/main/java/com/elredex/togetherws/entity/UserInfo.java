/*
 * Carries one user's card data as mutable fields with getters and setters. Two UserInfo objects
 * are equal when their seqid and userid match, and hashCode is built from the same two fields.
 * This lets them be used in sets and maps of users, while dbid, nick and every other field are
 * ignored. The countdown value time is transient, so it is dropped when an object is serialized
 * and comes back as 0.
 */
package com.elredex.togetherws.entity;

import java.io.Serializable;

/**
 * A user card from the server lists, also stored by DatabaseManager (users already added).
 * equals and hashCode use the server identity (seqid and userid), never the local dbid.
 * time is the seconds left of the user's paid boost, counted down locally; it is neither stored
 * nor serialized.
 */
public class UserInfo implements Serializable {

    private long dbid; //本地主键，不参与 equals
    private int seqid;
    private String userid = ""; //手机号
    private String nick = "";
    private String headimgurl = "";
    private String province = "";
    private String city = "";
    private String sex = "";
    private int level; //2 = VIP
    private int hit;
    private String mydesc = "";
    private String wxinid = "";
    private String wxinewm = ""; //个人二维码
    private String wxingroupewm = ""; //群二维码
    private String wxingroupewm_desc = "";
    private String lastlogintime = "";
    /**
     * Being transient keeps time out of serialized form. It is also not part of equals, so two
     * cards that differ only in time are equal.
     */
    private transient long time;

    public int getSeqid() {
        return seqid;
    }

    public void setSeqid(int seqid) {
        this.seqid = seqid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getHit() {
        return hit;
    }

    public void setHit(int hit) {
        this.hit = hit;
    }

    public String getMydesc() {
        return mydesc;
    }

    public void setMydesc(String mydesc) {
        this.mydesc = mydesc;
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

    public String getWxingroupewm() {
        return wxingroupewm;
    }

    public void setWxingroupewm(String wxingroupewm) {
        this.wxingroupewm = wxingroupewm;
    }

    public String getWxingroupewm_desc() {
        return wxingroupewm_desc;
    }

    public void setWxingroupewm_desc(String wxingroupewm_desc) {
        this.wxingroupewm_desc = wxingroupewm_desc;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Because it uses instanceof, a subclass instance can equal a UserInfo that has the same seqid
     * and userid.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserInfo)) {
            return false;
        }
        UserInfo other = (UserInfo) o;
        // A null userid matches only another null userid. Two cards with seqid 5 and null userids
        // are equal, while seqid 5 with "138" and seqid 5 with null are not.
        return seqid == other.seqid
                && (userid == null ? other.userid == null : userid.equals(other.userid));
    }

    @Override
    public int hashCode() {
        // It uses the same fields as equals, so equal objects share a hash. For seqid 1 and a null
        // userid the result is 31 * 1 + 0 = 31. Changing seqid or userid after the object is put
        // in a HashSet leaves the entry under its old hash.
        return 31 * seqid + (userid == null ? 0 : userid.hashCode());
    }
}
