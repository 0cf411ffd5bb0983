package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevia.belribex.account.AccountTestSupport;
import com.fenmevia.belribex.util.AppDataStore;
import com.fenmevia.belribex.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void mainScreenRunsUnderTheAppsApplicationWhichTracksIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BelribexApplication);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(BelribexApplication.getThisApp().isActivityRunning(MainActivity.class.getName()));
        main.pause().stop().destroy();
        assertFalse(BelribexApplication.getThisApp().isActivityRunning(MainActivity.class.getName()));
    }

    @Test
    public void switchingATabShowsThatTabsScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        ViewGroup bar = (ViewGroup) ((View) a.findViewById(ResourceIds.ViewIds.ivProfile).getParent()).getParent();
        bar.getChildAt(1).performClick();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("tab1").isVisible());
        main.pause().stop().destroy();
    }

    /** The main screen polls for a signed-in user by an alarm, which the polling service cancels once signed out. */
    @Test
    public void aSignedInUserIsPolledUntilSignedOut() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        UserSession.clearLoginInfo();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertNull(alarms.peekNextScheduledAlarm());

        UserSession.saveLoginInfo(context, AccountTestSupport.login(context, "13800000001", "secret01"));
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent poll = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isServiceIntent() && alarm.interval > 0);
        assertEquals(PollingService.class.getName(), poll.getComponent().getClassName());

        UserSession.clearLoginInfo();
        AppDataStore.Companion.clearLoginInfo(context);
        Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
        AccountTestSupport.waitFor(() -> alarms.peekNextScheduledAlarm() == null);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
