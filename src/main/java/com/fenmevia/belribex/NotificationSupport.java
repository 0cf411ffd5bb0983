package com.fenmevia.belribex;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

/** Builds the notification PushIntentService shows for a push message. */
public final class NotificationSupport {
    /** Channel of push notifications (Android 8+); NotificationManagerHelper creates it. */
    public static final String CHANNEL_ID = "push";

    private NotificationSupport() {
    }

    public static final class NotificationCompatBuilder {
        public Bitmap largeIcon;
        public PendingIntent contentIntent;
        private final NotificationCompat.Builder builder;
        private CharSequence title;
        private CharSequence content;
        private CharSequence ticker;

        public NotificationCompatBuilder(Context context) {
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        }

        /** Small icon, and the notification closes when tapped. */
        public NotificationCompatBuilder init() {
            builder.setSmallIcon(R.drawable.push_small).setAutoCancel(true);
            return this;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public void setContent(CharSequence content) {
            this.content = content;
        }

        public void setTicker(CharSequence ticker) {
            this.ticker = ticker;
        }

        /** Applies the fields set so far to the notification. */
        public void configure() {
            builder.setContentTitle(title).setContentText(content).setTicker(ticker)
                    .setLargeIcon(largeIcon).setContentIntent(contentIntent);
        }

        public Notification build() {
            return builder.build();
        }
    }
}
