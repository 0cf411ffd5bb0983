// Stand-in for Tencent TPNS push (com.tencent.android.tpush), which no registry serves: no push
// service runs here, so nothing registers and every operation reports failure to its callback.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushManager {
    private static final String NO_SERVICE = "no push service";

    private XGPushManager() {
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onFail(null, -1, NO_SERVICE);
    }

    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        callback.onFail(null, -1, NO_SERVICE);
    }

    public static void delAllAccount(Context context, XGIOperateCallback callback) {
        callback.onFail(null, -1, NO_SERVICE);
    }
}
