package com.elredex.togetherws.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示，非主线程调用时转到主线程
 */
public class ToastUtils {

    public static void show(final Context ctx, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(Context ctx, int resId) {
        show(ctx, ctx.getString(resId));
    }
}
