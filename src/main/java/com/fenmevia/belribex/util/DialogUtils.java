package com.fenmevia.belribex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Two-button alert dialogs. */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** Title, message, OK (runs onOk) and Cancel (dismisses). */
    public static void showSimpleDialog(Activity activity, String title, String message,
                                               DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public static void showConfirmDialog(Activity activity, String title, String message,
                                                String positiveText, DialogInterface.OnClickListener onPositive,
                                                String negativeText, DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative).show();
    }
}
