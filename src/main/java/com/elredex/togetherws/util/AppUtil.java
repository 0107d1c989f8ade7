/*
 * Returns the installed app's version code, or 0 if its own package cannot be looked up.
 */
package com.elredex.togetherws.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 版本号
 */
public class AppUtil {

    /**
     * 已安装的版本号
     */
    public static long getAppVersionCode(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // API 28 added getLongVersionCode; older releases only have the int versionCode field.
            if (Build.VERSION.SDK_INT >= 28) {
                return info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
