package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Alipay's client SDK: no payment can be made here, so every order comes back unpaid ("6001"). */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Ignores both arguments, while Alipay's payV2 pays per orderInfo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成");
        return result;
    }
}
