package com.fenmevia.belribex.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain toasts. makeToast passes the duration on to Toast as given; showStatusToast reports a
 * failed request. Instances carry a toast built by the caller.
 */
public class ToastHelper {
    public Toast toast;

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static void showStatusToast(Context context) {
        Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
