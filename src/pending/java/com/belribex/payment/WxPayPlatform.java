package com.belribex.payment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class WxPayPlatform extends BasePayPlatform {
    private String appId;
    com.tencent.mm.opensdk.e.c_2 api;

    /**
     * getParam throws when app_id is absent or empty. ʻ(appId) must follow creation of api, before
     * any pay call.
     */
    public WxPayPlatform(Context context) {
        super(context);
        this.appId = getParam("app_id");
        new StringBuilder("createWXAPI, appId = ").append(this.appId).append(", checkSignature = true");
        this.api = new com.tencent.mm.opensdk.e.g(context, this.appId);
        this.api.ʻ(this.appId);
    }

    @Override
    public final String getPlatformName() {
        return "WxPay";
    }

    @Override
    public final void pay(Activity activity, String orderInfo) {
        // Any value from ʻ() below this threshold reports code 3, the same code QPay uses for
        // missing pay support.
        if (this.api.ʻ() < 570425345) {
            Log.e("WxPay", "WxPay not support pay");
            this.sendPayResult(3, "WX not support pay");
            return;
        }

        try {
            final JSONObject jsonObject = new JSONObject(orderInfo);
            final com.tencent.mm.opensdk.d.b_2 req = new com.tencent.mm.opensdk.d.b_2();
            // All seven fields are required. Any missing one lands in the catch and reports code
            // 1.
            req.ʻ = jsonObject.getString("appid");
            req.ʾ = jsonObject.getString("noncestr");
            req.ˆ = jsonObject.getString("package");
            req.ʼ = jsonObject.getString("partnerid");
            req.ʽ = jsonObject.getString("prepayid");
            req.ʿ = jsonObject.getString("timestamp");
            req.ˈ = jsonObject.getString("sign");
            this.api.ʻ(req);
        } catch (JSONException e) {
            Log.e("WxPay", "WxPay parse order failed: " + orderInfo, e);
            this.sendPayResult(1, "WxPay parse order failed");
        }
    }
}
