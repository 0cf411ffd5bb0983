// Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay): the listener that receives
// the pay response (QPayPlatform$1 implements it).
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
