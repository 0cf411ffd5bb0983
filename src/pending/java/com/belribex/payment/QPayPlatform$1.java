package com.belribex.payment;

import android.text.TextUtils;
import android.util.Log;

final class QPayPlatform$1 implements com.tencent.a.a.a.b_2 {
    final QPayPlatform platform;

    QPayPlatform$1(QPayPlatform platform) {
        this.platform = platform;
    }

    /**
     * Maps ʽ to result codes: -1 gives 2, and any other non-zero value gives 1. A zero ʽ gives 0,
     * unless ˈ equals "1", which is still reported as code 1.
     */
    @Override
    public final void ʻ(com.tencent.a.a.b.a.b_2 response) {
        final com.tencent.a.a.b.b.b_2 resp = (com.tencent.a.a.b.b.b_2) response;
        final String detail = resp.ʾ;
        if (resp.ʽ == 0) {
            boolean ok = !TextUtils.isEmpty(resp.ˈ) && resp.ˈ.compareTo("1") == 0;
            if (ok) {
                Log.e("QPay", "QPay success but by WeChat: " + detail);
                this.platform.sendPayResult(1, detail);
            } else {
                this.platform.sendPayResult(0, detail);
            }
        } else if (resp.ʽ == -1) {
            this.platform.sendPayResult(2, detail);
        } else {
            Log.e("QPay", "QPay failed: " + resp.ʽ + " : " + detail);
            this.platform.sendPayResult(1, detail);
        }
    }
}
