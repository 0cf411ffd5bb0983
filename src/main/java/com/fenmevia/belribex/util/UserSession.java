package com.fenmevia.belribex.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.entity.PollingResult;
import com.fenmevia.belribex.entity.UserInfoResult;

import java.util.List;

/**
 * User session utility class to manage logged-in user state
 */
public class UserSession {

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile UserSession instance;
    
    // Cached session values
    private static LoginInfo loginInfo;
    /**
     * A null field means not loaded yet, and each getter reloads it from AppDataStore on first
     * use.
     */
    private static PollingResult userInfo;

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }

        return instance;
    }

    /**
     * Get current login info, null if not logged in
     */
    public static LoginInfo getLoginInfo(Context context) {
        if (loginInfo == null) {
            loginInfo = AppDataStore.Companion.getLoginInfo(context);
        }
        return loginInfo;
    }

    /**
     * Save login info to session and storage
     */
    public static void saveLoginInfo(Context context, LoginInfo info) {
        loginInfo = info;
        AppDataStore.Companion.saveLoginInfo(context, info);

        // info must not be null: it is stored first and then dereferenced here.
        final String uid = info.getUid();
        // AppPreferences are kept per uid, so they are written only when a uid is present.
        if (!TextUtils.isEmpty(uid)) {
            AppPreferences.getInstance(context, uid).setFullPhoneNum(info.getMobile());
            // Only the exact string "1" counts as a password being set.
            AppPreferences.getInstance(context, uid).setPwdSet("1".equals(info.getIsSetPwd()));
        }
    }

    /**
     * Save user info to session and storage
     */
    public static void saveUserInfo(Context context, PollingResult pollingResult) {
        userInfo = pollingResult;
        AppDataStore.Companion.savePollingResult(context, userInfo);
    }

    /**
     * Update login info (call when user data changes)
     */
    public static void updateLoginInfo(Context context, LoginInfo info) {
        // Does the same as saveLoginInfo, in the same order.
        loginInfo = info;
        AppDataStore.Companion.saveLoginInfo(context, info);

        final String uid = info.getUid();
        if (!TextUtils.isEmpty(uid)) {
            AppPreferences.getInstance(context, uid).setFullPhoneNum(info.getMobile());
            AppPreferences.getInstance(context, uid).setPwdSet("1".equals(info.getIsSetPwd()));
        }
    }

    /**
     * Clears only the in-memory copy, and AppDataStore is untouched, so the next getter loads the
     * stored login again.
     */
    public static void clearLoginInfo() {
        loginInfo = null;
    }

    /**
     * Check if user is logged in (has valid token and uid)
     */
    public static boolean isLoggedIn(Context context) {
        if (loginInfo == null) {
            loginInfo = AppDataStore.Companion.getLoginInfo(context);
        }
        // Only null is checked, so an empty token or uid still counts as logged in.
        return loginInfo != null 
                && loginInfo.getToken() != null 
                && loginInfo.getUid() != null;
    }

    /**
     * Check if phone number is bound
     */
    public static boolean isPhoneBound(Context context) {
        if (loginInfo == null) {
            loginInfo = AppDataStore.Companion.getLoginInfo(context);
        }
        final LoginInfo info = loginInfo;
        // Bound only when getIsBindMp is exactly 1.
        return info != null && info.getIsBindMp() == 1;
    }

    /**
     * Get current user ID
     */
    public static String getUid(Context context) {
        if (loginInfo == null) {
            loginInfo = AppDataStore.Companion.getLoginInfo(context);
        }
        return loginInfo != null ? loginInfo.getUid() : null;
    }

    /**
     * Get the stored phone number of the current user
     */
    public static String getPhoneNum(Context context) {
        LoginInfo info = getLoginInfo(context);
        return info != null ? info.getMobile() : null;
    }

    /**
     * Get current user's wid
     */
    public static String getWid(Context context) {
        if (loginInfo == null) {
            loginInfo = AppDataStore.Companion.getLoginInfo(context);
        }
        return loginInfo != null ? loginInfo.getWid() : null;
    }

    /**
     * Check if user has identity "6"
     */
    public static boolean hasIdentity6(Context context) {
        if (loginInfo == null) {
            loginInfo = AppDataStore.Companion.getLoginInfo(context);
        }
        if (loginInfo != null) {
            List<String> identities = loginInfo.getUser_identity();
            return identities != null && identities.contains("6");
        }
        return false;
    }

    /**
     * Check if the given user has identity "6" while the current user does not.
     */
    public static boolean isPureIdentity6(UserInfoResult user, Context context) {
        // user must not be null. True when that user has identity "6" and the current user does
        // not.
        return user.getUser_identity() != null && user.getUser_identity().contains("6") && !UserSession.hasIdentity6(context);
    }

    /**
     * Check if user has identity "5"
     */
    public static boolean hasIdentity5(Context context) {
        if (loginInfo == null) {
            loginInfo = AppDataStore.Companion.getLoginInfo(context);
        }
        if (loginInfo != null) {
            List<String> identities = loginInfo.getUser_identity();
            return identities != null && identities.contains("5");
        }
        return false;
    }

    /**
     * Get current user info
     */
    public static PollingResult getUserInfo(Context context) {
        if (userInfo == null) {
            userInfo = AppDataStore.Companion.getPollingResult(context);
        }
        return userInfo;
    }

}
