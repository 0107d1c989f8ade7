package com.elredex.togetherws.task;

import android.content.Context;

import com.elredex.togetherws.entity.UploadGoodInfo;
import com.elredex.togetherws.service.BaseService;

/**
 * Publishes a mini-program (goodspic holds its QR image), or edits it when goodsid is set.
 */
public class UploadXiaochengxuTask extends BaseUploadTask {

    public UploadXiaochengxuTask(Context context, UploadGoodInfo info, String message) {
        super(context, info, message, "goodspic");
    }

    @Override
    protected String getUrl() {
        return BaseService.baseUrl_public + "/uploadxiaochengxu.jsp";
    }
}
