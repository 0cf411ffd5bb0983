package com.belribex.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Alipay (platform 1): hands the signed order string of the server's order ("orderInfo") to the
 * Alipay SDK's PayTask off the main thread and reports resultStatus 9000 as 0 (paid), 6001 as 2
 * (cancelled) and anything else as 1 (failed).
 */
public final class AliPayPlatform extends BasePayPlatform {

    public AliPayPlatform(Context context) {
        super(context);
    }

    @Override
    public final String getPlatformName() {
        return "AliPay";
    }

    @Override
    public final void pay(final Activity activity, String orderInfo) {
        final String order;
        try {
            order = new JSONObject(orderInfo).getString("orderInfo");
        } catch (JSONException e) {
            Log.e("AliPay", "AliPay parse order failed: " + orderInfo, e);
            sendPayResult(1, "AliPay parse order failed");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(order, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String status = result.get("resultStatus");
                        if ("9000".equals(status)) {
                            sendPayResult(0, "AliPay success");
                        } else if ("6001".equals(status)) {
                            sendPayResult(2, "AliPay cancel");
                        } else {
                            sendPayResult(1, "AliPay failed: " + status + " " + result.get("memo"));
                        }
                    }
                });
            }
        }).start();
    }
}
