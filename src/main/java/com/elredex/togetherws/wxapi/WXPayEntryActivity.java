package com.elredex.togetherws.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调（无界面）：成功广播 "wxsuccess"，用户取消不广播，其余结果广播 "wxertry"，
 * 由 RechargeActivity / JifenRechargeActivity 的 WxPayReceiver 处理（"wxertry" 会重新下单）。
 * Extends Activity, not BaseActivity: WeChat opens it only to hand over the result, and it closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            Intent intent = new Intent(resp.errCode == BaseResp.ErrCode.ERR_OK ? "wxsuccess" : "wxertry");
            // The receivers are registered in this app (JifenRechargeActivity as not exported).
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }
}
