package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fenmevia.belribex.LogoutDialogActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SettingActivity;
import com.fenmevia.belribex.fragment.ConfirmDialogFragment;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logout from the settings screen asks in LogoutDialogActivity: confirmed, the session ends; declined, it stays. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SettingActivity settings;
    private LogoutDialogActivity dialogActivity;
    private AlertDialog dialog;

    @Before
    public void askToLogOut() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        UserSession.saveLoginInfo(context, login(context, "13800000001", "secret01"));
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.getRows().getChildAt(3).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LogoutDialogActivity.class.getName(), next.getComponent().getClassName());
        dialogActivity = Robolectric.buildActivity(LogoutDialogActivity.class, next).setup().get();
        dialog = (AlertDialog) ((ConfirmDialogFragment) dialogActivity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialogFragment.class.getName())).getDialog();
        assertEquals(context.getString(R.string.e3), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void confirmingLogoutClearsTheSession() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.isLoggedIn(context));
        assertTrue(settings.isFinishing());
        assertTrue(dialogActivity.isFinishing());
    }

    @Test
    public void decliningLogoutKeepsTheSession() {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserSession.isLoggedIn(context));
        assertFalse(settings.isFinishing());
        assertTrue(dialogActivity.isFinishing());
        UserSession.clearLoginInfo();
    }
}
