/*
 * Package-manager helpers bound to one Context, for the version name and for launching the system
 * installer, plus a static meta-data lookup. Both lookups fall back to "" when the package is not
 * found.
 */
package com.elredex.togetherws.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 应用信息工具类
 */
public class AppUtils {

    private Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    /**
     * 读取 AndroidManifest 中 application 下的 meta-data，没有时返回 ""
     */
    public static String getAppMetaData(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Meta-data can hold numbers or booleans, so the value is turned into text with
                // toString; a missing key or a missing metaData bundle yields "".
                Object value = info.metaData.get(key);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 已安装的版本名
     */
    public String getVersionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 打开系统安装器安装下载的安装包（按 MIME 类型，文件名可以不是 .apk）
     */
    public void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The flag is needed when context is not an Activity, since starting an activity from any
        // other context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
