// Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay): base of the responses.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
    public int retCode;
    public String retMsg;
}
