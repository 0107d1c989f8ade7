/*
 * Downloads each given URL with one shared OkHttpClient into a folder named by
 * BaseService.app_from under the public Pictures directory, then passes each saved file to the
 * media scanner so the gallery lists it. Progress is published after every URL so the HUD label
 * can count up. The final toast wording depends on how many URLs were given and how many
 * succeeded. SaveImagesTask feeds its own URL list through this same loop.
 */
package com.elredex.togetherws.task;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import com.elredex.togetherws.service.BaseService;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the given image URLs into the gallery (Pictures/<app>/), has the media scanner pick
 * them up, and toasts how many were saved.
 */
public class SaveImageTask extends AsyncTask<String, Integer, Integer> {

    protected final Context context;
    private KProgressHUD hud;
    /**
     * Set at the start of doInBackground and read by the progress and result callbacks to choose
     * between single and counted wording.
     */
    private int total;

    public SaveImageTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在保存……");
        hud.setCancellable(false);
        hud.show();
    }

    @Override
    protected Integer doInBackground(String... urls) {
        total = urls.length;
        int saved = 0;
        OkHttpClient client = new OkHttpClient();
        for (int i = 0; i < urls.length; i++) {
            if (saveImage(client, urls[i], i)) {
                saved++;
            }
            // Published whether or not the image was saved, so the label counts URLs handled, e.g.
            // "正在保存 2/3".
            publishProgress(i + 1);
        }
        return saved;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (total > 1 && hud != null) {
            hud.setLabel("正在保存 " + values[0] + "/" + total);
        }
    }

    @Override
    protected void onPostExecute(Integer saved) {
        if (hud != null) {
            hud.dismiss();
        }
        if (saved > 0) {
            ToastUtils.show(context, total > 1 ? "已保存" + saved + "张图片到相册" : "图片已保存到相册");
        } else {
            ToastUtils.show(context, "保存图片失败");
        }
    }

    /**
     * Downloads one image into the gallery directory; false when the URL is empty or the
     * download or write fails.
     */
    private boolean saveImage(OkHttpClient client, String url, int index) {
        // Besides null, anything not starting with "http" is skipped without a request; "https"
        // URLs pass this test.
        if (url == null || !url.startsWith("http")) {
            return false;
        }
        File file = null;
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return false;
                }
                File dir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), BaseService.app_from);
                // The result is not checked; if the folder is still missing, opening the output
                // stream throws and the catch reports failure.
                dir.mkdirs();
                String ext = url.toLowerCase().contains(".png") ? ".png" : ".jpg";
                // The URL's index is appended to the millisecond time so several files written in
                // the same millisecond still get distinct names.
                file = new File(dir, "ewm_" + System.currentTimeMillis() + "_" + index + ext);
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null, null);
            return true;
        } catch (Exception e) {
            LogUtils.e("save image: " + e);
            if (file != null) {
                // Removes the partly written file so a failed download leaves no broken image in
                // the gallery folder.
                file.delete();
            }
            return false;
        }
    }
}
