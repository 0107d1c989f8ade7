/*
 * Holds one ranking row as four text fields: head image URL, award, nickname and user id. Each
 * defaults to "", so none reads as null unless it is set to null.
 */
package com.elredex.togetherws.entity;

/**
 * A row of the commission ranking.
 */
public class PhEntity {

    private String headimgurl = "";
    private String award = "";
    private String nickname = "";
    private String userid = "";

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getAward() {
        return award;
    }

    /**
     * The award is text, so sorting or summing awards needs parsing first.
     */
    public void setAward(String award) {
        this.award = award;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
