package com.elredex.togetherws.task;

import android.content.Context;

import com.elredex.togetherws.entity.UploadGroupInfo;
import com.elredex.togetherws.service.BaseService;

/**
 * Publishes a team, or edits it when groupid is set.
 */
public class UploadGroupTask extends BaseUploadTask {

    public UploadGroupTask(Context context, UploadGroupInfo info, String message) {
        super(context, info, message, "grouplogo");
    }

    @Override
    protected String getUrl() {
        return BaseService.baseUrl + "/uploadgroup.jsp";
    }
}
