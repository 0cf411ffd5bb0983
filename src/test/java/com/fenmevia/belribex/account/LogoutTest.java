package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.login;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.fenmevia.belribex.LogoutDialogActivity;
import com.fenmevia.belribex.SettingActivity;
import com.fenmevia.belribex.fragment.ConfirmDialogFragment;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logout confirmed in LogoutDialogActivity, over the settings screen, ends the session. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Test
    public void confirmingLogoutClearsTheSession() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        android.content.Context context = RuntimeEnvironment.getApplication();
        UserSession.saveLoginInfo(context, login(context, "13800000001", "secret01"));
        assertTrue(UserSession.isLoggedIn(context));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        LogoutDialogActivity dialogActivity = Robolectric.buildActivity(LogoutDialogActivity.class).setup().get();
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) dialogActivity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialogFragment.class.getName());
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserSession.isLoggedIn(context));
        assertTrue(settings.isFinishing());
        assertTrue(dialogActivity.isFinishing());
    }
}
