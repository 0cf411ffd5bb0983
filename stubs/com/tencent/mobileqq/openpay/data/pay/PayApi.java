// Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay): the pay request that
// QPayPlatform fills from the server's order.
package com.tencent.mobileqq.openpay.data.pay;

import android.text.TextUtils;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public class PayApi extends BaseApi {
    public String bargainorId;
    public String nonce;
    public String pubAcc;
    public String pubAccHint;
    public String tokenId;
    public String sig;
    public String sigType;
    public long timeStamp;

    /** True when every field the order needs is present. */
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(bargainorId) && !TextUtils.isEmpty(nonce)
                && !TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(sig) && !TextUtils.isEmpty(sigType)
                && !TextUtils.isEmpty(callbackScheme) && !TextUtils.isEmpty(serialNumber) && timeStamp > 0;
    }
}
