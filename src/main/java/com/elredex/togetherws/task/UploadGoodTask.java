package com.elredex.togetherws.task;

import android.content.Context;

import com.elredex.togetherws.entity.UploadGoodInfo;
import com.elredex.togetherws.service.BaseService;

/**
 * Publishes a goods item, or edits it when goodsid is set.
 */
public class UploadGoodTask extends BaseUploadTask {

    public UploadGoodTask(Context context, UploadGoodInfo info, String message) {
        super(context, info, message, "goodspic");
    }

    @Override
    protected String getUrl() {
        return BaseService.baseUrl + "/uploadgoods.jsp";
    }
}
