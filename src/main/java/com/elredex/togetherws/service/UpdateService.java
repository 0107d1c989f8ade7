/*
 * Checks a server for a different app version, offers the update in a dialog, downloads the
 * package with a progress bar and installs it only if its signing certificates match the installed
 * app. checkUpdate posts to Contast.updateVersion and reads version, description and url from the
 * JSON reply. When the version string differs from the installed version name, promptUpdate shows
 * a dialog whose click handler starts the download. The download callback runs hasSameSignature
 * before handing the file to AppUtils.installApk. The hud field is shared between the click
 * handler and the download callbacks.
 */
package com.elredex.togetherws.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elredex.togetherws.R;
import com.elredex.togetherws.util.AppUtils;
import com.elredex.togetherws.util.Contast;
import com.elredex.togetherws.util.FileUtil;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.ToastUtils;
import com.elredex.togetherws.view.IcPropmtDialog;
import com.elredex.update.UpdataInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends BaseService {

    private Context context;
    /**
     * Optional; checkUpdate reports to it only when it has been set.
     */
    private OnNoUpdateListener onNoUpdateListener;
    /**
     * Created anew on each click in promptUpdate and then read by the download callbacks; it is
     * null until the first click.
     */
    private KProgressHUD hud;
    public void setOnNoUpdateListener(OnNoUpdateListener onNoUpdateListener) {
        this.onNoUpdateListener = onNoUpdateListener;
    }

    public UpdateService(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        ToastUtils.show(context,"检查更新");
        OkHttpUtils
                .post()
                .tag(this)
                .url(Contast.updateVersion)
                .build()
                .execute(new StringCallback() {
                    // Failure is logged and told in a toast. onNoUpdate is not called, so a caller
                    // does not report the installed version as the newest.
                    @Override
                    public void onError(Call call, Exception e) {
                        LogUtils.i("eerr:" + e);
                        ToastUtils.show(context, "检查更新失败");
                    }

                    @Override
                    public void onResponse(String resp) {
                        LogUtils.i("update:" + resp);
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            // optString returns an empty string for a missing key instead of
                            // throwing, so only text that is not a JSON object reaches the catch
                            // below.
                            String version = jsonObject.optString("version");
                            String description = jsonObject.optString("description");
                            String url = jsonObject.optString("url");

                            AppUtils appUtils = new AppUtils(context);
                            UpdataInfo info = new UpdataInfo();
                            info.setVersion("" + version);
                            info.setUrl(url);
                            info.setDescription(description);
                            String verStr = appUtils.getVersionName();

                            boolean hasUpdate = false;

                            // Any difference in the string prompts, not only a higher version:
                            // server "1.2" against installed "1.3" still shows the dialog.
                            if (!(version.equals(verStr))) {
                                promptUpdate(info);
                                hasUpdate = true;
                            }

                            // The listener receives true when the prompt was shown and false
                            // otherwise. A JSON parse failure skips this call and shows a toast.
                            if(onNoUpdateListener!=null){
                                onNoUpdateListener.onNoUpdate(hasUpdate);
                            }
                        } catch (JSONException e) {
                            LogUtils.i("rrr:" + e.getMessage());
                            e.printStackTrace();
                            ToastUtils.show(context, "检查更新失败");
                        }

                    }
                });
    }


    public interface  OnNoUpdateListener{
        void onNoUpdate(boolean hasUpdate);
    }


    private void promptUpdate(UpdataInfo upinfo) {
        final String url = upinfo.getUrl();
        final String version = upinfo.getVersion();

        final IcPropmtDialog icPropmtDialog = new IcPropmtDialog(context, R.style.CustomDialog);
        icPropmtDialog.setMessage(upinfo.getDescription());
        // The back key and touches outside do not close the dialog; the click handler dismisses
        // it.
        icPropmtDialog.setCancelable(false);
        icPropmtDialog.setArgs(new boolean[]{true, false});
        icPropmtDialog.setBtnNames(new String[]{"更新", "取消"});
        icPropmtDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icPropmtDialog.dismiss();

                // The HUD shows determinate progress out of 100, matching the percentage computed
                // in inProgress.
                hud = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.BAR_DETERMINATE)
                        .setMaxProgress(100);
                hud.setCancellable(false);
                hud.setLabel("新版本下载...");
                hud.setProgress(0);
                hud.show();

                //手机储存地址编辑
                String sfile = FileUtil.SDPATH
                        + "version/";
                try {
                    FileUtil.createSDDir(sfile);
                } catch (Exception e) {
                }
                // The file is saved in the version directory as app_from + "_v" + version + "_" +
                // current millis + ".jar", so version "2.1" gives a name of the form
                // <app_from>_v2.1_<millis>.jar, and repeated downloads get distinct names.
                OkHttpUtils.get()
                        .url(url)
                        .build().execute(new FileCallBack(sfile, app_from+"_v" + version + "_" + System.currentTimeMillis() + ".jar") {
                    @Override
                    public void inProgress(float progress, long total) {
                        // The (int) cast truncates, so a progress of 0.456 shows as 45.
                        hud.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onResponse(File response) {
                        hud.dismiss();
                        // The HUD is closed first so it is gone on both paths; a failed check
                        // deletes the file and shows a toast instead of installing.
                        if (!hasSameSignature(response)) {
                            response.delete();
                            ToastUtils.show(context, "安装包校验失败");
                            return;
                        }
                        AppUtils appUtils = new AppUtils(context);
                        appUtils.installApk(response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a download error the HUD is closed and nothing else is reported.
                        hud.dismiss();
                    }
                });

            }
        });
        icPropmtDialog.show();
    }

    /**
     * Returns true only when the downloaded archive can be parsed, carries at least one signature
     * and has a signature array equal, element by element and in order, to that of the installed
     * package. A null or empty archive signature array returns false, as do null installed
     * signatures and NameNotFoundException.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
