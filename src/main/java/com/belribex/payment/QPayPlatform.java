/*
 * Starts a QQ wallet payment through the openpay API, using the app_id from Pay.xml and an order
 * given as JSON. The result does not come back from pay(); handleIntent later passes the callback
 * intent to QPayResultListener, which broadcasts the outcome.
 */
package com.belribex.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class QPayPlatform extends BasePayPlatform {
    private String appId;
    com.tencent.mobileqq.openpay.api.IOpenApi api;

    public QPayPlatform(Context context) {
        super(context);
        // getParam throws on a missing or empty value, so appId is non-empty past this line.
        this.appId = getParam("app_id");
        this.api = (context == null || TextUtils.isEmpty(this.appId)) ? null : com.tencent.mobileqq.openpay.api.OpenApiFactory.getInstance(context, this.appId);
    }

    @Override
    public final String getPlatformName() {
        return "QPay";
    }

    @Override
    public final void pay(Activity activity, String orderInfo) {
        // Code 3 covers both the missing app and missing pay support.
        if (!this.api.isMobileQQInstalled()) {
            Log.e("QPay", "QPay not install");
            this.sendPayResult(3, "QQ not install");
            return;
        }

        if (!this.api.isMobileQQSupportApi("pay")) {
            Log.e("QPay", "QPay not support pay");
            this.sendPayResult(3, "QQ not support pay");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(orderInfo);
            final com.tencent.mobileqq.openpay.data.pay.PayApi req = new com.tencent.mobileqq.openpay.data.pay.PayApi();
            req.appId = jsonObject.getString("appId");
            req.bargainorId = jsonObject.getString("bargainorId");
            req.nonce = jsonObject.getString("nonce");
            req.pubAcc = jsonObject.getString("pubAcc");
            req.tokenId = jsonObject.getString("tokenId");
            // Example: appId "123" gives the scheme "qwallet123".
            req.callbackScheme = "qwallet" + req.appId;
            req.pubAccHint = jsonObject.optString("pubAccHint");
            // Either key is accepted, and "sig" wins when both are present. If neither is present,
            // the JSONException path reports code 1.
            String sig = jsonObject.optString("sig");
            if (TextUtils.isEmpty(sig)) {
                sig = jsonObject.optString("sign");
            }
            if (TextUtils.isEmpty(sig)) {
                throw new JSONException("No value for sig and sign");
            }
            req.sig = sig;
            req.sigType = "HMAC-SHA1";
            // serialNumber is built from the millisecond clock, while timeStamp on the next line
            // is in seconds.
            req.serialNumber = generateNonce();
            req.timeStamp = System.currentTimeMillis() / 1000;
            // A checkParams failure reports code 1, the same as a parse failure.
            if (req.checkParams()) {
                this.api.execApi(req);
            } else {
                Log.e("QPay", "QPay checkParams failed: " + orderInfo);
                sendPayResult(1, "QPay checkParams failed");
            }
        } catch (JSONException e) {
            Log.e("QPay", "QPay parse order failed: " + orderInfo, e);
            sendPayResult(1, "QPay parse order failed");
        }
    }

    /** Hands the result intent the QQ app sent to its callback screen on to QPayResultListener. */
    public final boolean handleIntent(android.content.Intent intent) {
        return this.api.handleIntent(intent, new QPayResultListener(this));
    }
}
