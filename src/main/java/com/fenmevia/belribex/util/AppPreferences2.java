/*
 * Keeps flags, timestamps, counters and strings for the app in the private preferences file, so
 * they survive restarts. Each setter puts one key and calls apply, which updates the in-memory
 * copy at once and writes to disk in the background without reporting failure. Each getter returns
 * a fixed default when the key is absent: 0 for numbers, "" for strings, false for flags, and the
 * current time for the dialog interval time.
 */
package com.fenmevia.belribex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A lazy singleton over the "belribex_sp_public" file. Every accessor is static and reads the static
 * prefs, so getInstance must have run once before any of them.
 */
public class AppPreferences2 {

    /**
     * volatile makes the double-checked locking in initInstance work: a thread that sees a
     * non-null instance also sees the finished construction, including the prefs assignment.
     */
    private volatile static AppPreferences2 instance; // 声明成 volatile
    /**
     * Assigned only in the constructor, which runs once, so prefs stays bound to the file opened
     * through the first Context passed in.
     */
    private static SharedPreferences prefs;

    private AppPreferences2(Context context) {
        prefs = context.getSharedPreferences("belribex_sp_public", Context.MODE_PRIVATE);
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the outer check from each building an instance. A Context passed on later
     * calls is ignored.
     */
    private static AppPreferences2 initInstance(Context context) {
        if (instance == null) {
            synchronized (AppPreferences2.class) {
                if (instance == null) {
                    instance = new AppPreferences2(context);
                }
            }
        }
        return instance;
    }

    public static AppPreferences2 getInstance(Context context) {
        return initInstance(context);
    }

    public static void setLastVipIntroduceTime(long timeMills) {
        // apply returns before the disk write ends, but a following getter in the same process
        // already sees the new value.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastVIPIntroduceTime", timeMills);
        editor.apply();
    }

    public static String getHomeDialogId() {
        return prefs.getString("sp_home_dialog_id", "");
    }

    public static void setHomeDialogId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_home_dialog_id", id);
        editor.apply();
    }

    public static long getLastVipIntroduceTime() {
        return prefs.getLong("lastVIPIntroduceTime", 0);
    }

    public static long getLastHomeVipIntroduceTime() {
        return prefs.getLong("lastHomeVIPIntroduceTime", 0);
    }

    public static void setLastHomeVipIntroduceTime(long timeMills) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastHomeVIPIntroduceTime", timeMills);
        editor.apply();
    }

    public static long getLastDiscoverVipIntroduceTime() {
        return prefs.getLong("lastDiscoverVIPIntroduceTime", 0);
    }

    public static void setLastDiscoverVipIntroduceTime(long timeMills) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastDiscoverVIPIntroduceTime", timeMills);
        editor.apply();
    }

    public static long getLastAutoHomeVipIntroduceTime() {
        // The key's exact spelling and casing is what is stored on disk, so renaming it would make
        // earlier saved times read back as 0.
        return prefs.getLong("lastAuToHomeVIPIntroduceTime", 0);
    }

    public static void setLastAutoHomeVipIntroduceTime(long timeMills) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastAuToHomeVIPIntroduceTime", timeMills);
        editor.apply();
    }

    public static long getLastNextVipIntroduceTime() {
        return prefs.getLong("lastNextVIPIntroduceTime", 0);
    }

    public static void setLastNextVipIntroduceTime(long timeMills) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastNextVIPIntroduceTime", timeMills);
        editor.apply();
    }

    public static boolean isPrivacyPopupShown() {
        return prefs.getBoolean("sp_is_show_privacy_popup", false);
    }

    /**
     * One-way flag: only true is ever written here, and no method resets it to false.
     */
    public static void setPrivacyPopupShown() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sp_is_show_privacy_popup", true);
        editor.apply();
    }

    public static int getShowScopeNum() {
        return prefs.getInt("sp_show_scope_num", 0);
    }

    public static void setShowScopeNum(int showScopeNum) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sp_show_scope_num", showScopeNum);
        editor.apply();
    }

    public static int getDialogInterval() {
        return prefs.getInt("sp_dialog_interval", 0);
    }

    public static void setDialogInterval(int dialogInterval) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sp_dialog_interval", dialogInterval);
        editor.apply();
    }

    public static long getDialogIntervalTime() {
        // With no stored value the default is the moment of the call. A check of "now minus this"
        // therefore gives about 0 on first use rather than the whole time since the epoch.
        return prefs.getLong("sp_dialog_interval_time", System.currentTimeMillis());
    }

    public static void setDialogIntervalTime(long timeMills) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("sp_dialog_interval_time", timeMills);
        editor.apply();
    }

    public static boolean isProfileGuideShown() {
        return prefs.getBoolean("isShowProfileGuide", false);
    }

    public static void setProfileGuideShown() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isShowProfileGuide", true);
        editor.apply();
    }

    /**
     * The string is stored verbatim, so any structure in it is up to the callers that build and
     * parse it.
     */
    public static void setStickerTribeHistory(String history) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_sticker_tribe_history", history);
        editor.apply();
    }

    public static String getStickerTribeHistory() {
        return prefs.getString("sp_sticker_tribe_history", "");
    }

    public static void setStickerTribeTab(String tabStr) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_sticker_tribe_tab", tabStr);
        editor.apply();
    }

    public static String getStickerTribeTab() {
        return prefs.getString("sp_sticker_tribe_tab", "");
    }
}
