package com.elredex.togetherws.task;

import android.content.Context;

import com.elredex.togetherws.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the QR images of a list of users into the gallery: the personal QR (wxinewm) by default,
 * the group QR (wxingroupewm) when type is 1. Users without that image are skipped.
 */
public class SaveImagesTask extends SaveImageTask {

    private final String[] urls;

    public SaveImagesTask(Context context, List<UserInfo> list) {
        this(context, list, 0);
    }

    public SaveImagesTask(Context context, List<UserInfo> list, int type) {
        super(context);
        List<String> found = new ArrayList<String>();
        for (UserInfo info : list) {
            String url = type == 1 ? info.getWxingroupewm() : info.getWxinewm();
            if (url != null && url.length() > 0) {
                found.add(url);
            }
        }
        urls = found.toArray(new String[found.size()]);
    }

    @Override
    protected Integer doInBackground(String... params) {
        return super.doInBackground(urls);
    }
}
