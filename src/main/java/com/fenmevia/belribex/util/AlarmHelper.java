package com.fenmevia.belribex.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/** Scheduled service starts through AlarmManager. */
public final class AlarmHelper {
    private AlarmHelper() {
    }

    /** Starts service with the given action now and then every intervalSeconds, until cancelAlarm. */
    public static void startAlarm(Context context, int intervalSeconds, Class<?> service, String action) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(), intervalSeconds * 1000L, pendingStart(context, service, action));
    }

    /** Cancels the alarm that starts service with the given action. */
    public static void cancelAlarm(Context context, Class<?> service, String action) {
        PendingIntent pending = pendingStart(context, service, action);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        pending.cancel();
    }

    private static PendingIntent pendingStart(Context context, Class<?> service, String action) {
        Intent intent = new Intent(context, service).setAction(action);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
