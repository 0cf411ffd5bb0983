/*
 * Receives the openpay response for a QPayPlatform payment and broadcasts a result code through
 * that platform's sendPayResult.
 */
package com.belribex.payment;

import android.text.TextUtils;
import android.util.Log;

final class QPayResultListener implements com.tencent.mobileqq.openpay.api.IOpenApiListener {
    final QPayPlatform platform;

    QPayResultListener(QPayPlatform platform) {
        this.platform = platform;
    }

    /**
     * Maps retCode to result codes: -1 gives 2, and any other non-zero value gives 1. A zero retCode gives 0,
     * unless isPayByWeChat equals "1", which is still reported as code 1.
     */
    @Override
    public final void onOpenResponse(com.tencent.mobileqq.openpay.data.base.BaseResponse response) {
        // The cast assumes a PayResponse; any other response type throws ClassCastException here.
        final com.tencent.mobileqq.openpay.data.pay.PayResponse resp = (com.tencent.mobileqq.openpay.data.pay.PayResponse) response;
        final String detail = resp.retMsg;
        if (resp.retCode == 0) {
            // True only for exactly "1"; null or an empty value counts as false.
            boolean ok = !TextUtils.isEmpty(resp.isPayByWeChat) && resp.isPayByWeChat.compareTo("1") == 0;
            if (ok) {
                Log.e("QPay", "QPay success but by WeChat: " + detail);
                this.platform.sendPayResult(1, detail);
            } else {
                this.platform.sendPayResult(0, detail);
            }
        } else if (resp.retCode == -1) {
            this.platform.sendPayResult(2, detail);
        } else {
            Log.e("QPay", "QPay failed: " + resp.retCode + " : " + detail);
            this.platform.sendPayResult(1, detail);
        }
    }
}
