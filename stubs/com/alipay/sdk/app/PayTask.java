// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. No Alipay
// app or service is reachable here: every order answers unpaid (resultStatus "4000", payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Pays a signed order string; answers with resultStatus, result and memo, here always unpaid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Alipay is not available");
        return result;
    }
}
