package com.fenmevia.belribex.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenmevia.belribex.PushIntentService;
import com.fenmevia.belribex.RouterActivity;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14 push: a push message becomes a notification that opens its link in RouterActivity; a bad one shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aPushShowsANotificationOpeningItsLink() {
        PushIntentService service = Robolectric.buildService(PushIntentService.class).create().get();
        String json = "{\"title\":\"New sticker week\",\"content\":\"Join now\",\"jumpContent\":\"belribex://challenge/detail?id=40001\"}";
        service.onReceiveMessageData(app, new GTTransmitMessage(json.getBytes()));

        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New sticker week", shadowOf(shown).getContentTitle().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(RouterActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("belribex://challenge/detail?id=40001", opens.getDataString());
    }

    @Test
    public void aPayloadThatIsNoJsonShowsNothing() {
        PushIntentService service = Robolectric.buildService(PushIntentService.class).create().get();
        service.onReceiveMessageData(app, new GTTransmitMessage("not json".getBytes()));
        assertEquals(0, shadowOf(manager).size());
    }
}
