/*
 * Holds the logged-in user's profile as plain mutable fields with getters and setters and no logic
 * of its own. Every String field starts as "", so a fresh Account reads back empty strings, not
 * null, until a setter is given null. Setters store values unchanged, with no checks. Several
 * fields, such as seqid, hit, province, balance and the time fields, have only setters here, so
 * they can be filled but not read back through this class.
 */
package com.elredex.togetherws.entity;

/**
 * The logged-in user, kept as the single row of its DatabaseManager table. dbid is the local key
 * that DatabaseManager.insert writes back, so a later update(account) finds the row.
 */
public class Account {

    private long dbid; //本地主键（DatabaseManager 写回），不是服务端字段
    private int seqid;
    private int level; //2 = VIP
    private int hit;
    /**
     * The "" defaults let callers compare or concatenate these strings without a null check, but
     * passing null to a setter removes that guarantee.
     */
    private String nickname = "";
    private String headimgurl = "";
    private String province = "";
    private String city = "";
    private String sex = "";
    private String wxinewm = "";
    private String wxinid = "";
    private String mydesc = "";
    /**
     * jifen is an int, so points read as 0 on a new Account rather than as empty text.
     */
    private int jifen; //积分
    /**
     * Balance is held as text, not a number, so any arithmetic on it must parse it first.
     */
    private String balance = "";
    private String wxingroupewm = "";
    private String wxingroupewm_desc = "";
    /**
     * lastlogintime, addtime and vipendtime are plain strings, and nothing here parses or compares
     * them as dates.
     */
    private String lastlogintime = "";
    private String addtime = "";
    private String vipendtime = "";
    private String tjr_seqid = "";
    private String userid_aes = ""; //加密的用户标识
    private String phone = ""; //登录手机号，即各接口的 userid

    public void setSeqid(int seqid) {
        this.seqid = seqid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setHit(int hit) {
        this.hit = hit;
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

    public String getWxinewm() {
        return wxinewm;
    }

    public void setWxinewm(String wxinewm) {
        this.wxinewm = wxinewm;
    }

    public String getWxinid() {
        return wxinid;
    }

    public void setWxinid(String wxinid) {
        this.wxinid = wxinid;
    }

    public void setMydesc(String mydesc) {
        this.mydesc = mydesc;
    }

    public int getJifen() {
        return jifen;
    }

    public void setJifen(int jifen) {
        this.jifen = jifen;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setWxingroupewm(String wxingroupewm) {
        this.wxingroupewm = wxingroupewm;
    }

    public void setWxingroupewm_desc(String wxingroupewm_desc) {
        this.wxingroupewm_desc = wxingroupewm_desc;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setVipendtime(String vipendtime) {
        this.vipendtime = vipendtime;
    }

    public String getTjr_seqid() {
        return tjr_seqid;
    }

    public void setTjr_seqid(String tjr_seqid) {
        this.tjr_seqid = tjr_seqid;
    }

    public String getUserid_aes() {
        return userid_aes;
    }

    public void setUserid_aes(String userid_aes) {
        this.userid_aes = userid_aes;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The phone is stored as given, with no trimming or length check, so it must be validated
     * before it reaches this setter.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
