package com.fenmevia.belribex.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** Scheduled service starts through AlarmManager. */
public final class AlarmHelper {
    private AlarmHelper() {
    }

    /** Cancels the alarm that starts service with the given action. */
    public static void cancelAlarm(Context context, Class<?> service, String action) {
        Intent intent = new Intent(context, service).setAction(action);
        PendingIntent pending = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        pending.cancel();
    }
}
