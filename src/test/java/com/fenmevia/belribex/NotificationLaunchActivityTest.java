package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3 notification launch: signed out, the login guide opens; signed in, the main screen and then the decoded link. */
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

    @Test
    public void signedInLaunchOpensTheMainScreenThenTheDecodedLink() {
        LoginInfo session = new LoginInfo();
        session.setUid("10001");
        session.setToken("t-10001");
        UserSession.saveLoginInfo(RuntimeEnvironment.getApplication(), session);
        String link = Base64.encodeToString("belribex://message/homepage".getBytes(), Base64.NO_WRAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wecutx://notification/router?url=" + link));
        NotificationLaunchActivity launch = Robolectric.buildActivity(NotificationLaunchActivity.class, intent).setup().get();
        Intent first = shadowOf(launch).getNextStartedActivity();
        Intent second = shadowOf(launch).getNextStartedActivity();
        Intent router = RouterActivity.class.getName().equals(second.getComponent().getClassName()) ? second : first;
        Intent main = router == second ? first : second;
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(RouterActivity.class.getName(), router.getComponent().getClassName());
        assertEquals("belribex://message/homepage", router.getDataString());
        assertTrue(launch.isFinishing());
        UserSession.clearLoginInfo();
    }

    @Test
    public void aLinkThatIsNotBase64EndsQuietly() {
        LoginInfo session = new LoginInfo();
        session.setUid("10001");
        session.setToken("t-10001");
        UserSession.saveLoginInfo(RuntimeEnvironment.getApplication(), session);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wecutx://notification/router?url=abcde"));
        NotificationLaunchActivity launch = Robolectric.buildActivity(NotificationLaunchActivity.class, intent).setup().get();
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertTrue(launch.isFinishing());
        UserSession.clearLoginInfo();
    }
}
