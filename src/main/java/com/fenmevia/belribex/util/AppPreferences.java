/*
 * Keeps per-user settings, many of them web addresses as the built-in defaults show, plus account
 * display names and one-time flags, in a private SharedPreferences file chosen by user name.
 * getInstance builds the single instance, and its constructor assigns the static preferences field
 * that every static getter and setter reads, so getInstance must run before any of them. Setters
 * write through SharedPreferences.apply, so a value is readable in memory at once while the disk
 * write happens in the background. Getters return a fixed default when their key is absent, and
 * two URL getters fall back to the loaded app config.
 */
package com.fenmevia.belribex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmevia.belribex.BelribexApplication;

public class AppPreferences {
    /**
     * Name the current file was opened for; only the constructor sets it.
     */
    private static String currentUserKey = null;
    private static volatile AppPreferences instance = null;
    /**
     * Shared by all static accessors; null until the first instance is built, and left untouched
     * by clearInstance.
     */
    private static SharedPreferences preferences;

    /**
     * The name falls back from userId to the session uid and then to "guest". Each name gets its
     * own file "belribex_sp_<name>", so values written for one user are not visible to another.
     */
    private AppPreferences(Context context, String userId) {
        String username = userId;
        if (username == null) {
            // Reached only when the caller gave no userId and no instance exists yet.
            username = UserSession.getInstance().getUid(context);
        }
        if (username == null) {
            username = "guest";
        }


        // MODE_PRIVATE limits the file to this app; the fallback name gives a file called
        // "belribex_sp_guest".
        preferences = context.getSharedPreferences("belribex_sp_" + username, Context.MODE_PRIVATE);
        currentUserKey = username;
    }


    /**
     * Double-checked creation on the volatile instance. The outer test also passes when userId
     * differs from currentUserKey, but inside the lock a new instance is made only if none exists,
     * so an existing instance is returned whatever userId is given. clearInstance must come first
     * for a new name to take effect.
     */
    public static AppPreferences getInstance(Context context, String userId) {
        if (instance == null || (currentUserKey == null && userId != null) || (currentUserKey != null && !currentUserKey.equals(userId))) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(context, userId);
                }
            }
        }
        return instance;
    }


    /**
     * Passing null lets the constructor pick the session uid or "guest" when no instance exists
     * yet.
     */
    public static AppPreferences getInstance(Context context) {
        return getInstance(context, null);
    }


    /**
     * Drops only the instance reference; preferences keeps pointing at the old file until the next
     * getInstance builds a new one, so static calls made in between still use it.
     */
    public static void clearInstance() {
        instance = null;
    }


    public static void setShareDomain(String shareDomain) {
        // Every setter follows this pattern: a fresh editor, one put, then apply, which neither
        // blocks nor reports a failed disk write.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shareDomain", shareDomain);
        editor.apply();
    }


    public static void setLicenseUrl(String licenseUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("licenseUrl", licenseUrl);
        editor.apply();
    }


    public static String getLicenseUrl() {
        // Returns null when no license URL was stored; unlike the privacy and protocol getters
        // there is no config fallback.
        return preferences.getString("licenseUrl", null);
    }


    public static void setRulesUrl(String rulesUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("rulesUrl", rulesUrl);
        editor.apply();
    }


    public static void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("privacyPolicyUrl", privacyPolicyUrl);
        editor.apply();
    }


    public static String getPrivacyPolicyUrl() {
        String privacyPolicyUrl = preferences.getString("privacyPolicyUrl", null);
        // Only an absent key triggers the fallback; a stored empty string is returned as is.
        // ConfigLoader.loadConfig is called on every such read, using the application instance.
        if (privacyPolicyUrl == null) {
            return ConfigLoader.Companion.loadConfig(BelribexApplication.instance).getPrivacyPolicyUrl();
        }
        return privacyPolicyUrl;
    }


    public static void setUserProtocolUrl(String userProtocolUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userProtocolUrl", userProtocolUrl);
        editor.apply();
    }


    /**
     * Same fallback rule as getPrivacyPolicyUrl.
     */
    public static String getUserProtocolUrl() {
        String userProtocolUrl = preferences.getString("userProtocolUrl", null);
        if (userProtocolUrl == null) {
            return ConfigLoader.Companion.loadConfig(BelribexApplication.instance).getUserProtocolUrl();
        }
        return userProtocolUrl;
    }


    public static void setShareUserUrl(String shareUserUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shareUserUrl", shareUserUrl);
        editor.apply();
    }


    public static String getShareUserUrl() {
        return preferences.getString("shareUserUrl", null);
    }


    public static void setShareWorkUrl(String shareWorkUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shareWorkUrl", shareWorkUrl);
        editor.apply();
    }


    public static String getShareWorkUrl() {
        return preferences.getString("shareWorkUrl", null);
    }


    public static void setShareStickerUrl(String shareStickerUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shareStickerUrl", shareStickerUrl);
        editor.apply();
    }


    public static String getShareStickerUrl() {
        return preferences.getString("shareStickerUrl", null);
    }


    public static void setRecommendAppUrl(String recommendAppUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("recommendAppUrl", recommendAppUrl);
        editor.apply();
    }


    public static void setVipIntroduceUrl(String vipIntroduceUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        // The stored key is "VIPIntroduceUrl", not the method name; changing it would orphan
        // values already written.
        editor.putString("VIPIntroduceUrl", vipIntroduceUrl);
        editor.apply();
    }


    public static String getVipIntroduceUrl() {
        // The built-in URL is returned until a setter stores another value in this user's file.
        return preferences.getString("VIPIntroduceUrl", "https://vippage.example/#/introduce?backIcon=0&h5TitleBar=1");
    }


    public static void setVipCenterUrl(String vipCenterUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("VIPCenterUrl", vipCenterUrl);
        editor.apply();
    }


    public static String getVipCenterUrl() {
        return preferences.getString("VIPCenterUrl", "https://vippage.example/#/vip?backIcon=0&h5TitleBar=1");
    }


    public static String getLevelCenterUrl() {
        // Key "sp_level_center_url" is shared with setLevelCenterUrl below; both must change
        // together.
        return preferences.getString("sp_level_center_url", "https://page-cdn.example/apps/app/appH5/levelSystem/index.html?h5TitleBar=1");
    }


    public static void setLevelCenterUrl(String levelCenterUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sp_level_center_url", levelCenterUrl);
        editor.apply();
    }


    public static void setFilterStoreUrl(String filterStoreUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("filterStoreUrl", filterStoreUrl);
        editor.apply();
    }


    public static String getFilterStoreUrl() {
        return preferences.getString("filterStoreUrl", "https://vippage.example/#/filterStore?backIcon=0&h5TitleBar=1");
    }


    public static void setRankBoardUrl(String rankBoardUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("rankBoardUrl", rankBoardUrl);
        editor.apply();
    }


    public static String getRankBoardUrl() {
        return preferences.getString("rankBoardUrl", "https://page.example/apps/app/appH5/rankBoard/index.html?backIcon=1&h5TitleBar=1");
    }


    public static void setOfficialAvatar(String officialAvatar) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("officialAvatar", officialAvatar);
        editor.apply();
    }




    public static void setPhoneNum(String phoneNum) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("phone_num", phoneNum);
        editor.apply();
    }


    public static void setSinaName(String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sina_name", name);
        editor.apply();
    }


    public static String getSinaName() {
        return preferences.getString("sina_name", null);
    }


    public static void setWxName(String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("wx_name", name);
        editor.apply();
    }


    public static String getWxName() {
        return preferences.getString("wx_name", null);
    }


    public static void setQqName(String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("qq_name", name);
        editor.apply();
    }


    public static String getQqName() {
        return preferences.getString("qq_name", null);
    }


    public static void setFullPhoneNum(String fullPhoneNum) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("full_phone_num", fullPhoneNum);
        editor.apply();
    }


    public static String getFullPhoneNum() {
        return preferences.getString("full_phone_num", null);
    }


    /**
     * isPwdSet reads false until this stores true under "is_set_pwd".
     */
    public static void setPwdSet(boolean z) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_set_pwd", z);
        editor.apply();
    }


    public static boolean isPwdSet() {
        return preferences.getBoolean("is_set_pwd", false);
    }


    public static void setWatermark(boolean isShow) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("watermark", isShow);
        editor.apply();
    }


    public static boolean isWatermark() {
        // Defaults to true, so the watermark stays on until setWatermark(false) is stored.
        return preferences.getBoolean("watermark", true);
    }




    public static void clearFirstNotificationHint() {
        SharedPreferences.Editor editor = preferences.edit();
        // Stores false explicitly instead of removing the key.
        editor.putBoolean("firstNotificationHint", false);
        editor.apply();
    }


    public static void setLatestAppVer(String latestAppVer) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("latestAppVer", latestAppVer);
        editor.apply();
    }


    public static String getLatestAppVer() {
        // An empty string, not null, means no version was stored.
        return preferences.getString("latestAppVer", "");
    }


    public static void setBitmapNullEnabled(boolean isBitmapNullEnabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isBitmapNullEnabled", isBitmapNullEnabled);
        editor.apply();
    }


    public static String getPushId() {
        // Returns an empty string when no push id is stored.
        return preferences.getString("push_id", "");
    }


    public static void markFirstStartApp() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("firstStartApp", true);
        editor.apply();
    }


    public static boolean isFirstStartApp() {
        // Returns false until markFirstStartApp has run for this user's file; the mark methods
        // only write true, so no method in this class turns the flag back off.
        return preferences.getBoolean("firstStartApp", false);
    }


    public static void markFirstCollectTemplate() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("firstCollectTemplate", true);
        editor.apply();
    }


    public static boolean isFirstCollectTemplate() {
        return preferences.getBoolean("firstCollectTemplate", false);
    }


    public static void markFirstCollectSticker() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("firstCollectSticker", true);
        editor.apply();
    }


    public static boolean isFirstCollectSticker() {
        return preferences.getBoolean("firstCollectSticker", false);
    }


    public static void setHideOriginPhoto(boolean isHide) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("hideOriginPhoto", isHide);
        editor.apply();
    }




    public static void setPhotoQuality(String quality) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("photoQuality", quality);
        editor.apply();
    }


    public static String getPhotoQuality() {
        // Returns null when no quality was stored.
        return preferences.getString("photoQuality", null);
    }


    public static void setLogOffText(String logOffText) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("logOffText", logOffText);
        editor.apply();
    }


    public static String getLogOffText() {
        return preferences.getString("logOffText", null);
    }


    public static void setRegisterPush(boolean isRegisterPush) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isRegisterPush", isRegisterPush);
        editor.apply();
    }


    public static boolean isRegisterPush() {
        return preferences.getBoolean("isRegisterPush", false);
    }


    /**
     * The uid lands in the current user's file, so it is visible only while that file is the
     * active one.
     */
    public static void setBindPushAccount(String uid) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bindPushAccount", uid);
        editor.apply();
    }


    public static String getBindPushAccount() {
        // Holds the uid last passed to setBindPushAccount for this file, or null.
        return preferences.getString("bindPushAccount", null);
    }
}
