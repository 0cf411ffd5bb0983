/*
 * Routes payment requests to one platform object per numeric code (1 to 4) and creates each object
 * lazily on first use. Results come back as a local broadcast handled by PaymentResultReceiver,
 * which maps the platform name back to its code and calls listener. Nothing here registers
 * resultReceiver with intentFilter; the caller has to do that before results can arrive.
 * handleActivityResult and destroy reach only the platforms created so far.
 */
package com.belribex.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

public final class PaymentManager {
    /**
     * Keyed by platform code. SparseArray iterates keys in ascending order, so platform 1 is asked
     * first in handleActivityResult.
     */
    private SparseArray<BasePayPlatform> platforms;

    public PaymentListener listener;
    public PaymentResultReceiver resultReceiver;
    public IntentFilter intentFilter;

    public PaymentManager() {
        this.resultReceiver = new PaymentResultReceiver();
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction(PaymentManager.INTENT_PAY_RESULT);

        this.platforms = new SparseArray<>();
    }

    /**
     * 支付结果广播
     */
    static final String INTENT_PAY_RESULT = "app.intent.action.PAYMENT";

    /**
     * 支付结果监听器
     */
    public interface PaymentListener {

        void onPaymentResult(int platform, int resultCode, String resultMsg);
    }

    public final class PaymentResultReceiver extends BroadcastReceiver {

        private PaymentResultReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            com.growingio.android.sdk.b.g.ʻ(intent);
            final String action = intent.getAction();
            // Broadcasts are dropped silently while listener is null.
            if (INTENT_PAY_RESULT.equals(action) && listener != null) {
                if (!intent.hasExtra("extra_platform")) {
                    throw new RuntimeException("Payment result not contains extra_platform");
                }
                if (!intent.hasExtra("extra_result_code")) {
                    throw new RuntimeException("Payment result not contains extra_result_code");
                }
                if (!intent.hasExtra("extra_result_msg")) {
                    throw new RuntimeException("Payment result not contains extra_result_msg");
                }

                // These codes mirror the cases in getPlatform. Any other name throws rather than
                // being ignored.
                final int platform;
                final String platformStr = intent.getStringExtra("extra_platform");
                if ("AliPay".equals(platformStr)) {
                    platform = 1;
                } else if ("QPay".equals(platformStr)) {
                    platform = 2;
                } else if ("WxPay".equals(platformStr)) {
                    platform = 3;
                } else if ("AndroidPay".equals(platformStr)) {
                    platform = 4;
                } else {
                    platform = -1;
                }

                if (platform == -1) {
                    throw new IllegalArgumentException("Payment platform is invalid: " + platformStr);
                }

                // The default of -1 means a missing code and a literal -1 are both rejected.
                final int resultCode = intent.getIntExtra("extra_result_code", -1);
                if (resultCode == -1) {
                    throw new IllegalArgumentException("Payment resultCode is invalid: " + resultCode);
                }

                final String resultMsg = intent.getStringExtra("extra_result_msg");
                if (listener != null) {
                    new StringBuilder("onPaymentResult: ").append(platform).append(", ").append(resultCode).append(", ").append(resultMsg);
                    listener.onPaymentResult(platform, resultCode, resultMsg);
                }
            }
        }
    }

    private BasePayPlatform getPlatform(Activity activity, int platform) {
        // The Activity passed the first time becomes that platform's Context from then on. QPay
        // and WxPay read app_id in their constructors, so missing config throws here before
        // anything is cached.
        BasePayPlatform basePayPlatform = this.platforms.get(platform);
        if (basePayPlatform == null) {
            switch (platform) {
                case 1: {
                    basePayPlatform = new AliPayPlatform(activity);
                    break;
                }
                case 2: {
                    basePayPlatform = new QPayPlatform(activity);
                    break;
                }
                case 3: {
                    basePayPlatform = new WxPayPlatform(activity);
                    break;
                }
                case 4: {
                    basePayPlatform = new AndroidPayBilling(activity);
                    break;
                }
                default:
                    throw new IllegalArgumentException("platform is invalid: " + platform);
            }
            this.platforms.put(platform, basePayPlatform);
        }
        return basePayPlatform;
    }

    public final void pay(Activity activity, int platform, String orderInfo) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can not be null");
        }
        // Checks the code before getPlatform, so an invalid code fails without creating or caching
        // a platform.
        if (platform <= 0 || platform > 4) {
            throw new IllegalArgumentException("platform is invalid: " + platform);
        }
        if (TextUtils.isEmpty(orderInfo)) {
            throw new IllegalArgumentException("orderInfo can not be null or empty");
        }

        final BasePayPlatform basePayPlatform = getPlatform(activity, platform);
        basePayPlatform.pay(activity, orderInfo);
    }

    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ok = false;

        // Only platforms already created by pay() are asked. The first one that returns true ends
        // the loop.
        for (int i = 0, size = this.platforms.size(); i < size; i++) {
            final BasePayPlatform basePayPlatform = this.platforms.get(this.platforms.keyAt(i));
            if (basePayPlatform != null && basePayPlatform.handleActivityResult(requestCode, resultCode, data)) {
                ok = true;
                break;
            }
        }
        return ok;
    }

    public final void destroy() {
        // Platforms stay in the cache after destroy() is called on them.
        for (int i = 0, size = this.platforms.size(); i < size; i++) {
            final BasePayPlatform basePayPlatform = this.platforms.get(this.platforms.keyAt(i));
            if (basePayPlatform != null) {
                basePayPlatform.destroy();
            }
        }
    }
}
