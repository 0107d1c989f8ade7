package com.elredex.togetherws.task;

import android.content.Context;

import com.elredex.togetherws.entity.UpLoadInfo;
import com.elredex.togetherws.service.BaseService;

/**
 * Saves the user's profile/card fields (UpLoadInfo); the user is identified by userid (phone).
 */
public class UploadTask extends BaseUploadTask {

    public UploadTask(Context context, UpLoadInfo info) {
        this(context, info, "正在上传……");
    }

    public UploadTask(Context context, UpLoadInfo info, String message) {
        super(context, info, message, "headimgurl", "wxinewm", "wxingroupewm");
    }

    @Override
    protected String getUrl() {
        return BaseService.baseUrl + "/uploaduser.jsp";
    }
}
