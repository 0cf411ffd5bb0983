package com.google.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belribex.chunk.DeviceIdUtils;

import java.util.UUID;

/**
 * The device id: the Android id when the device has one, otherwise a random id made once and kept in
 * the app's preferences, so the same device always gives the same id.
 */
public final class WID {
    private static final String PREFS = "wid";

    private WID() {
    }

    public static synchronized String getDeviceId(Context context) {
        String androidId = DeviceIdUtils.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
