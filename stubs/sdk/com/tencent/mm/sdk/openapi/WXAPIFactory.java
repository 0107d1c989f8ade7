// Stand-in for the old WeChat SDK (libammsdk 3.x, com.tencent.mm.sdk.openapi.WXAPIFactory), never published
// to Maven. No WeChat app exists here: by default isWXAppInstalled() is false and sendReq returns false;
// registering always succeeds.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    /** The WeChat app. Package-level on purpose: only tests (in this package) may replace it. */
    static WXHost host = new WXHost() {
        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(Context context, String appId, BaseReq req) {
            return false;
        }
    };

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static class WXApi implements IWXAPI {

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return host.isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return host.sendReq(context, appId, req);
        }
    }
}
