package com.elredex.togetherws.entity;

import java.io.Serializable;

/**
 * A city picked in the city selector; ycode is its area code.
 */
public class City implements Serializable {

    private String name = "";
    private String ycode = ""; //区号
    private String pinyin = ""; //拼音，用于排序和索引

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYcode() {
        return ycode;
    }

    public void setYcode(String ycode) {
        this.ycode = ycode;
    }
}
