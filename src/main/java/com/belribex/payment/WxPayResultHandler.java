/*
 * Receives opensdk responses for a WxPayPlatform payment and reports pay outcomes through that
 * platform's sendPayResult.
 */
package com.belribex.payment;

import android.util.Log;

final class WxPayResultHandler implements com.tencent.mm.opensdk.openapi.IWXAPIEventHandler {
    final WxPayPlatform platform;

    WxPayResultHandler(WxPayPlatform platform) {
        this.platform = platform;
    }

    @Override
    public final void onReq(com.tencent.mm.opensdk.modelbase.BaseReq request) {
    }

    @Override
    public final void onResp(com.tencent.mm.opensdk.modelbase.BaseResp response) {
        // Responses whose type is not 5 are ignored. Example: errCode -1 reports code 1 with
        // "WxPay failed: -1".
        if (response.getType() == 5) {
            if (response.errCode == 0) {
                platform.sendPayResult(0, "WxPay success");
            } else if (response.errCode == -2) {
                platform.sendPayResult(2, "WxPay cancel");
            } else {
                Log.e("WxPay", "WxPay failed: " + response.errCode);
                platform.sendPayResult(1, "WxPay failed: " + response.errCode);
            }
        }
    }
}
