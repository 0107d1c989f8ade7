// Part of the stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): the WeChat app on the device.
// Only tests may install one (WXAPIFactory.host is package-level); by default there is none.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface WXHost {

    boolean isWXAppInstalled();

    /** Takes a request sent by appId; true when WeChat accepted it. */
    boolean sendReq(Context context, String appId, BaseReq req);
}
