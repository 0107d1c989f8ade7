/*
 * Holds one contact's QQ number as text, empty until set.
 */
package com.elredex.togetherws.entity;

/**
 * A customer service contact.
 */
public class KefuEntity {

    private String qq = "";

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
