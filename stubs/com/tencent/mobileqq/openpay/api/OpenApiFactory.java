// Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay): hands out an API that
// answers as on a device without mobile QQ, so no payment is ever made (unpaid).
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public final class OpenApiFactory {
    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return false;
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return false;
            }

            @Override
            public boolean execApi(BaseApi api) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                return false;
            }
        };
    }
}
