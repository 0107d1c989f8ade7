// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask ("new" SDK with payV2), which no registry serves.
// A billing stand-in: no payment can be made here, so by default every order comes back unpaid, as when
// the user cancels in the cashier ({resultStatus:"6001", result:"", memo:"用户取消"}).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The billing host. Package-level on purpose: only tests (in this package) may replace it. */
    static PayHost host = new PayHost() {
        @Override
        public Map<String, String> payV2(Activity activity, String orderInfo, boolean isShowPayLoading) {
            Map<String, String> result = new HashMap<String, String>();
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
            return result;
        }
    };

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocking, like the SDK: call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        return host.payV2(activity, orderInfo, isShowPayLoading);
    }
}
