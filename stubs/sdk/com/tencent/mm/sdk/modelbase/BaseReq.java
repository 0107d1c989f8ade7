// Stand-in for the old WeChat SDK (libammsdk 3.x, com.tencent.mm.sdk.modelbase.BaseReq), never published to
// Maven: the base of every request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
