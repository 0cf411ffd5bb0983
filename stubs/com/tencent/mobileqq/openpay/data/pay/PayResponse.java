// Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay): the pay response;
// isPayByWeChat is "1" when the order was paid through WeChat.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String isPayByWeChat;
}
