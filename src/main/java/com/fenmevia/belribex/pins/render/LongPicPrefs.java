/*
 * Keeps one boolean in the app's default shared preferences that records whether the long-picture
 * feature has already been shown; it reads as true until it is marked. getInstance must run once
 * before either static accessor, because the constructor is what sets the shared preferences field
 * they read.
 */
package com.fenmevia.belribex.pins.render;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LongPicPrefs {
    private static volatile LongPicPrefs instance;
    private static SharedPreferences preferences;

    private LongPicPrefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static LongPicPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (LongPicPrefs.class) {
                if (instance == null) {
                    instance = new LongPicPrefs(context);
                }
            }
        }
        return instance;
    }

    public static boolean isFirstLongPic() {
        return preferences.getBoolean("first_long_pic", true);
    }

    /**
     * apply writes in the background, but the in-memory value changes at once, so an
     * isFirstLongPic call made right after already returns false.
     */
    public static void markFirstLongPicShown() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("first_long_pic", false);
        editor.apply();
    }
}
