package com.fenmevia.belribex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** Posts notifications, creating the push channel first on Android 8+. */
public final class NotificationManagerHelper {
    private static NotificationManagerHelper instance;
    private final NotificationManager manager;

    private NotificationManagerHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NotificationSupport.CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized NotificationManagerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationManagerHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void notify(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
