package com.elredex.togetherws.util;

import android.content.Context;

/**
 * 版本号，实现见 AppUtils
 */
public class AppUtil {

    public static long getAppVersionCode(Context ctx) {
        return AppUtils.getAppVersionCode(ctx);
    }
}
