package com.fenmevia.belribex.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Remembers permissions the user refused for good. Java calls getInstance(ctx) and then the
 * statics; Kotlin chains getInstance(ctx).setXxx(), so both forms reach the same object.
 */
object PermissionPrefs {
    private var prefs: SharedPreferences? = null

    @JvmStatic
    fun getInstance(context: Context?): PermissionPrefs {
        if (context != null) prefs = context.applicationContext.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE)
        return this
    }

    @JvmStatic
    fun setStorageAlwaysDenied() {
        prefs?.edit()?.putBoolean("storage_always_denied", true)?.apply()
    }

    @JvmStatic
    fun setCameraAlwaysDenied() {
        prefs?.edit()?.putBoolean("camera_always_denied", true)?.apply()
    }
}
