package com.elredex.togetherws.task;

import android.content.Context;
import android.os.AsyncTask;

import com.elredex.togetherws.service.UpdateService;
import com.elredex.togetherws.util.ToastUtils;

/**
 * Runs the version check of UpdateService (which prompts, downloads and installs). When
 * showNoUpdate is true the user is also told that the installed version is the newest.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final boolean showNoUpdate;

    public UpdateCheckTask(Context context, boolean showNoUpdate) {
        this.context = context;
        this.showNoUpdate = showNoUpdate;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The check itself is asynchronous and needs the main thread for its dialog, so it is
        // started in onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        UpdateService updateService = new UpdateService(context);
        updateService.setOnNoUpdateListener(new UpdateService.OnNoUpdateListener() {
            @Override
            public void onNoUpdate(boolean hasUpdate) {
                if (!hasUpdate && showNoUpdate) {
                    ToastUtils.show(context, "已经是最新版本");
                }
            }
        });
        updateService.checkUpdate();
    }
}
