// Part of the stand-in for the Alipay SDK (com.alipay.sdk.app), which no registry serves: the billing side
// that answers PayTask.payV2. Only tests may install another one (PayTask.host is package-level).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public interface PayHost {

    /** Returns the result map: resultStatus, result, memo. */
    Map<String, String> payV2(Activity activity, String orderInfo, boolean isShowPayLoading);
}
