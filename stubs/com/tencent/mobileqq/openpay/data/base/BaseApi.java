// Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay): base of the requests.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseApi {
    public String appId;
    public String callbackScheme;
    public String serialNumber;
}
