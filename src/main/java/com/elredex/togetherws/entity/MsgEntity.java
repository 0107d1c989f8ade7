/*
 * Holds one message's title, link and time as text defaulting to "", plus an int seqid that can be
 * set but has no getter here.
 */
package com.elredex.togetherws.entity;

/**
 * A message of the message list, cached by DatabaseManager keyed on seqid.
 */
public class MsgEntity {

    private int seqid; //服务端编号，本地表的唯一键
    private String title = "";
    private String url = "";
    /**
     * The time is kept as the text it was given, and nothing here parses it.
     */
    private String addtime = "";

    public void setSeqid(int seqid) {
        this.seqid = seqid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
