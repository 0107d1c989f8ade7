// Test-only: a cashier that takes the payment, installed on the Alipay PayTask stand-in (whose host is
// package-level, so only code in this package may replace it).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class PaymentsCashier {

    /** The payment provider: told of each order paid at the cashier, as it then notifies the merchant. */
    public interface Provider {
        void paid(String orderInfo) throws Exception;
    }

    private static PayHost unpaid;

    private PaymentsCashier() {
    }

    /** Every order is paid: the provider is told, then payV2 answers resultStatus 9000. */
    public static void pays(final Provider provider) {
        if (unpaid == null) {
            unpaid = PayTask.host;
        }
        PayTask.host = new PayHost() {
            @Override
            public Map<String, String> payV2(Activity activity, String orderInfo, boolean isShowPayLoading) {
                try {
                    provider.paid(orderInfo);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                Map<String, String> result = new HashMap<String, String>();
                result.put("resultStatus", "9000");
                result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
                result.put("memo", "");
                return result;
            }
        };
    }

    /** Back to the stand-in's own cashier (unpaid). */
    public static void reset() {
        if (unpaid != null) {
            PayTask.host = unpaid;
        }
    }
}
