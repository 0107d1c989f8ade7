// Test-only: an installed WeChat app for the old WeChat SDK stand-in (WXAPIFactory.host is package-level,
// so only code in this package may replace it), and the pay result WeChat hands back to the app.
package com.tencent.mm.sdk.openapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PaymentsWeChat {

    /** The requests the app sent to WeChat, in order. */
    public static final List<BaseReq> sent = new CopyOnWriteArrayList<BaseReq>();

    private static WXHost none;

    private PaymentsWeChat() {
    }

    /** WeChat is installed and takes every request the app sends. */
    public static void installed() {
        if (none == null) {
            none = WXAPIFactory.host;
        }
        WXAPIFactory.host = new WXHost() {
            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(Context context, String appId, BaseReq req) {
                sent.add(req);
                return true;
            }
        };
    }

    /** Back to no WeChat app. */
    public static void reset() {
        sent.clear();
        if (none != null) {
            WXAPIFactory.host = none;
        }
    }

    /**
     * WeChat's answer to a pay request (errCode 0 paid, -2 cancelled), sent through the open SDK's
     * message channel to the app's .wxapi.WXPayEntryActivity; returns the intent that starts it.
     */
    public static Intent payResult(Context context, String prepayId, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = context.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(context, args);
        return shadowOf((Application) context.getApplicationContext()).getNextStartedActivity();
    }
}
