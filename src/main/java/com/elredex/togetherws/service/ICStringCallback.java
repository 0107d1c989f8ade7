/*
 * Callback passed to every service call. Before a request it checks connectivity and, when
 * offline, shows a dialog whose button leads to network settings. On error it maps the exception
 * message to a Chinese message, shows it as a toast and returns it. onResponse and
 * onLoginAgainSuccess are empty, so callers override them to handle results. The progress HUD is
 * created lazily and reused on later calls.
 */
package com.elredex.togetherws.service;

import android.content.Context;
import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elredex.togetherws.R;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.NetWorkUtils;
import com.elredex.togetherws.util.ToastUtils;
import com.elredex.togetherws.view.IcPropmtDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * String请求包装类
 */

public class ICStringCallback extends StringCallback {

    /**
     * Used for the connectivity check, dialog, toasts and HUD, so it has to be a context that can
     * show a dialog, such as an Activity.
     */
    private Context context;
    private KProgressHUD kProgressHUD;
    private static final long SESSIONBACKTIME = 1800L;//后台时间

    public ICStringCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onBefore(Request request) {
        // The parent behaviour runs first, then the offline check.
        super.onBefore(request);
        boolean isNetWorkConnect = NetWorkUtils.isConnected(context);
        if (!isNetWorkConnect) {
            final IcPropmtDialog icPropmtDialog = new IcPropmtDialog(context, R.style.CustomDialog);
            icPropmtDialog.setMessage("您当前的网络无法连接，检查网络设置是否打开?");
            icPropmtDialog.setArgs(new boolean[]{true, true});
            icPropmtDialog.setBtnNames(new String[]{"设置", "取消"});
            // The button closes the dialog and then opens the network settings screen.
            icPropmtDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    icPropmtDialog.dismiss();
                    NetWorkUtils.openSetting(context);
                }
            });
            icPropmtDialog.show();
            return;
        }
    }

    @Override
    public void onResponse(String response) {
    }

    @Override
    public void onError(Call call, Exception e) {
        handleError(e);
    }

    /**
     * Public so subclasses can reuse it, and it returns the same text it shows. The checks run in
     * order and the first substring match wins. For example, "timeout" gives 服务器连接超时, a message
     * containing both "404" and "time" gives the 404 text, and "code 1500" matches "500".
     */
    public String handleError(Exception e) {
        try {
            String message = e.getMessage();
            // A null message skips logging and shows the generic connection text.
            if (message == null) {
                ToastUtils.show(context, "服务器连接异常");
                return "服务器连接异常";
            }
            LogUtils.e(message);
            String eInfo = "";
            if (message.contains("No address associated with hostname")) {
                eInfo = "网络无法连接，请确认网络是否打开";
            } else if (message.contains("404")) {
                eInfo = "接口内部错误，错误码：404";
            } else if (message.contains("500")) {
                eInfo = "接口内部错误，错误码：500，请尝试切换您的网络。";
            } else if (message.contains("504")) {
                eInfo = "网关连接超时";
            } else if (message.contains("403")) {
                eInfo = "服务器403禁止连接";
            } else if (message.contains("time")) {
                eInfo = "服务器连接超时";
            } else {
                eInfo = "服务器连接异常";
            }
            ToastUtils.show(context, eInfo);
            return eInfo;
        } catch (Exception ee) {
            ToastUtils.show(context, "未知错误");
            return "未知错误";
        }
    }

    /**
     * The HUD is created once and then restyled on each call, so the newest label replaces the
     * previous one.
     */
    private void showProgressHUD(String label) {
        if (kProgressHUD == null) {
            kProgressHUD = KProgressHUD.create(context);
        }
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void closeProgressHUD() {
        // dismiss is called only when the HUD exists and is showing, so calling this repeatedly or
        // before any show does nothing.
        if (kProgressHUD != null && kProgressHUD.isShowing()) {
            kProgressHUD.dismiss();
        }
    }

    /**
     * 重新登录成功后的回调，默认空实现
     */
    public void onLoginAgainSuccess() {

    }
}
