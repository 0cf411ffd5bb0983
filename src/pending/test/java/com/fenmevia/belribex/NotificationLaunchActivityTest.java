package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.fenmevia.belribex.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3 notification launch: signed out, the router link waits and the login guide opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationLaunchActivityTest {
    @Test
    public void signedOutLaunchGoesToTheLoginGuide() {
        UserSession.clearLoginInfo();
        String link = Base64.encodeToString("belribex://message/homepage".getBytes(), Base64.NO_WRAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wecutx://notification/router?url=" + link));
        NotificationLaunchActivity launch = Robolectric.buildActivity(NotificationLaunchActivity.class, intent).setup().get();
        Intent started = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginGuideActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        assertTrue(BelribexApplication.instance.launchedFromNotification);
    }
}
