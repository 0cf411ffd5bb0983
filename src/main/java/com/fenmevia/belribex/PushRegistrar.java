package com.fenmevia.belribex;

import android.content.Context;

import com.fenmevia.belribex.util.AppPreferences;

/** Keeps the Getui client id that PushIntentService receives. */
public final class PushRegistrar {
    private static String clientId;

    private PushRegistrar() {
    }

    /** Opens the user's preferences, which keep the push state. */
    public static void register(Context context) {
        AppPreferences.getInstance(context.getApplicationContext());
    }

    public static void setClientId(String id) {
        clientId = id;
    }
}
