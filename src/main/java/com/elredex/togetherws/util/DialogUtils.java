package com.elredex.togetherws.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elredex.togetherws.R;
import com.elredex.togetherws.view.IcPropmtDialog;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Prompt dialogs built on IcPropmtDialog, and a progress HUD per instance. The static dialogs may
 * be called from any thread (the WebView script bridge calls them); they are built and shown on
 * the main thread.
 */
public class DialogUtils {

    private Context ctx;
    private KProgressHUD kProgressHUD;

    public DialogUtils(Context ctx) {
        this.ctx = ctx;
    }

    public void showProgressHUD(String label) {
        if (kProgressHUD == null)
            kProgressHUD = KProgressHUD.create(ctx);
        kProgressHUD = kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        kProgressHUD.show();
    }

    public void closeProgressHUD() {
        if (kProgressHUD != null && kProgressHUD.isShowing()) {
            kProgressHUD.dismiss();
        }
    }

    /**
     * "Not logged in" prompt. The login button dismisses it and runs onLogin (the callers start
     * LoginActivity from there).
     */
    public static void NoLoginDialog(Context ctx, View.OnClickListener onLogin) {
        show(ctx, "您还未登录，是否立即登录？", new boolean[]{true, true}, new String[]{"登录", "取消"}, onLogin);
    }

    /**
     * Confirm dialog: OK dismisses and runs onOk (may be null); the second button cancels when
     * withCancel is true.
     */
    public static void ShowDialog(Context ctx, boolean withCancel, String msg, View.OnClickListener onOk) {
        show(ctx, msg, new boolean[]{true, withCancel}, new String[]{"确定", "取消"}, onOk);
    }

    /**
     * Alert with a single OK button; onOk (may be null) runs after the dialog is dismissed.
     */
    public static void ShowDialog(Context ctx, String msg, View.OnClickListener onOk) {
        show(ctx, msg, new boolean[]{true, false}, new String[]{"确定", "取消"}, onOk);
    }

    /**
     * Tells the user the feature needs a share first.
     */
    public static void NeedShare(Context ctx) {
        show(ctx, "请先分享到朋友圈，分享后即可使用该功能。", new boolean[]{true, false}, new String[]{"知道了", "取消"}, null);
    }

    private static void show(final Context ctx, final String msg, final boolean[] args,
                             final String[] names, final View.OnClickListener onOk) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                final IcPropmtDialog dialog = new IcPropmtDialog(ctx, R.style.CustomDialog);
                dialog.setMessage(msg);
                dialog.setArgs(args);
                dialog.setBtnNames(names);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.onClick(v);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Runs r now on the main thread, or posts it there from any other thread.
     */
    static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
