/*
 * Receives callbacks from the push SDK's intent service and turns transmitted messages into system
 * notifications. A message payload is read as JSON into a PushPayload with Gson, given a random
 * id, and handed to showNotification, which builds a notification whose tap opens RouterActivity
 * with the payload's jump content as the intent data. When the SDK reports a client id,
 * PushRegistrar is registered and then given that id. The service-pid and online-state callbacks
 * have empty bodies, and the command-result callback only builds a string it does not use.
 */
package com.fenmevia.belribex;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.fenmevia.belribex.entity.PushPayload;
import com.google.gson.Gson;
import com.growingio.android.sdk.b.g;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.Random;

/**
 * <p>
 * 推送服务实现
 * </p>
 *
 */
public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        // The byte-to-String conversion uses the platform default charset.
        String jsonString = new String(message.getPayload());
        try {
            // Malformed JSON throws here; an empty payload makes fromJson return null, so setId
            // throws NullPointerException. Both are caught below.
            PushPayload payload = new Gson().fromJson(jsonString,
                    PushPayload.class);
            // The id is in the range 0 to 9,999,999 and is later used as the notification id.
            payload.setId(new Random().nextInt(10000000));
            showNotification(payload);
        } catch (Exception e) {
            // On any failure, including a null jump content reaching Uri.parse, the error is only
            // logged and no notification appears.
            Log.e("PushIntentService", new StringBuilder()
                    .append("PushIntentService onReceiveMessageData failed: ")
                    .append(e).toString(), e);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        try {
            // register runs before setClientId; any exception from either is swallowed, so this
            // callback never throws.
            PushRegistrar.register(context);
            PushRegistrar.setClientId(clientId);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        new StringBuilder().append("PushIntentService onReceiveCommandResult -> ")
                .append(cmdMessage.getAction());
    }

    /**
     * 显示通知栏消息
     */
    private void showNotification(PushPayload payload) {
        Intent intent = new Intent(getApplicationContext(), RouterActivity.class);
        intent.setData(Uri.parse(payload.getJumpContent()));

        PendingIntent contentIntent;
        Context context = getApplicationContext();
        g.ʻ(intent);
        // The request code is always 0, so a later push whose intent matches an earlier one (same
        // target and data) cancels the earlier PendingIntent and replaces it.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        contentIntent = PendingIntent.getActivity(context, 0, intent, flags);
        g.ʻ(intent, contentIntent);

        NotificationSupport.NotificationCompatBuilder builder = new NotificationSupport.NotificationCompatBuilder(
                getApplicationContext()).init();
        builder.largeIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.push);
        builder.setTitle(payload.getTitle());
        builder.setContent(payload.getContent());
        builder.setTicker(payload.getTitle());
        builder.contentIntent = contentIntent;
        // configure() is called after every field above has been set and before build().
        builder.configure();
        Notification notification = builder.build();

        NotificationManagerHelper helper = NotificationManagerHelper
                .getInstance(getApplicationContext());
        // Notifications are posted under the payload's random id.
        helper.notify(payload.getId(), notification);
    }
}
