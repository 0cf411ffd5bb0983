// Stand-in for Tencent TPNS push (com.tencent.android.tpush), which no registry serves: no push
// service runs here, so nothing registers and every operation reports failure to its callback.
// Settings for TPNS and its vendor channels: nothing uses them here.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushConfig {
    private XGPushConfig() {
    }

    public static void enableDebug(Context context, boolean debug) {
    }

    public static void setMiPushAppId(Context context, String appId) {
    }

    public static void setMiPushAppKey(Context context, String appKey) {
    }

    public static void setMzPushAppId(Context context, String appId) {
    }

    public static void setMzPushAppKey(Context context, String appKey) {
    }

    public static void setOppoPushAppId(Context context, String appId) {
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
    }

    public static void enableOtherPush(Context context, boolean enable) {
    }
}
