package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (billing). No payment service is reachable, so every
 * payment answers unpaid: resultStatus "4000" (payment failed).
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Returns at once and ignores orderInfo, where Alipay's payV2 blocks while its payment screen
     * runs.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
