package com.belribex.payment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class WxPayPlatform extends BasePayPlatform {
    private String appId;
    com.tencent.mm.opensdk.openapi.IWXAPI api;

    /**
     * getParam throws when app_id is absent or empty. registerApp(appId) must follow creation of api, before
     * any pay call.
     */
    public WxPayPlatform(Context context) {
        super(context);
        this.appId = getParam("app_id");
        new StringBuilder("createWXAPI, appId = ").append(this.appId).append(", checkSignature = true");
        this.api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, this.appId, true);
        this.api.registerApp(this.appId);
    }

    @Override
    public final String getPlatformName() {
        return "WxPay";
    }

    @Override
    public final void pay(Activity activity, String orderInfo) {
        // Any value from getWXAppSupportAPI() below this threshold reports code 3, the same code QPay uses for
        // missing pay support.
        if (this.api.getWXAppSupportAPI() < 570425345) {
            Log.e("WxPay", "WxPay not support pay");
            this.sendPayResult(3, "WX not support pay");
            return;
        }

        try {
            final JSONObject jsonObject = new JSONObject(orderInfo);
            final com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
            // All seven fields are required. Any missing one lands in the catch and reports code
            // 1.
            req.appId = jsonObject.getString("appid");
            req.nonceStr = jsonObject.getString("noncestr");
            req.packageValue = jsonObject.getString("package");
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.timeStamp = jsonObject.getString("timestamp");
            req.sign = jsonObject.getString("sign");
            this.api.sendReq(req);
        } catch (JSONException e) {
            Log.e("WxPay", "WxPay parse order failed: " + orderInfo, e);
            this.sendPayResult(1, "WxPay parse order failed");
        }
    }

    /** Hands the result intent the WeChat app sent to its callback screen on to WxPayResultHandler. */
    public final boolean handleIntent(android.content.Intent intent) {
        return this.api.handleIntent(intent, new WxPayResultHandler(this));
    }
}
