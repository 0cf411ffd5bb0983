package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.login;
import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fenmevia.belribex.LoginGuideActivity;
import com.fenmevia.belribex.LogoutDialogActivity;
import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SettingActivity;
import com.fenmevia.belribex.fragment.ConfirmDialogFragment;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Logout from the profile tab's settings, confirmed in LogoutDialogActivity: the session ends, the old user's screens close and the login guide opens. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Test
    public void confirmedLogoutClosesTheOldUsersScreensAndOpensTheLoginGuide() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        Context context = RuntimeEnvironment.getApplication();
        UserSession.saveLoginInfo(context, login(context, "13800000001", "secret01"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(3);
        while (shadowOf(main).getNextStartedActivity() != null) { } // what the tabs started on their own
        View setting = main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.ivSetting);
        waitFor(() -> { setting.performClick(); return shadowOf(main).peekNextStartedActivity() != null; }); // once the profile has loaded
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.getRows().getChildAt(3).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LogoutDialogActivity.class.getName(), next.getComponent().getClassName());
        LogoutDialogActivity dialogActivity = Robolectric.buildActivity(LogoutDialogActivity.class, next).setup().get();
        AlertDialog dialog = (AlertDialog) ((ConfirmDialogFragment) dialogActivity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialogFragment.class.getName())).getDialog();
        assertEquals(context.getString(R.string.e3), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.isLoggedIn(context));
        assertTrue(main.isFinishing() && settings.isFinishing() && dialogActivity.isFinishing());
        assertEquals(LoginGuideActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLogoutQuestionStaysAfterARotation() {
        ActivityController<LogoutDialogActivity> controller = Robolectric.buildActivity(LogoutDialogActivity.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialogFragment question = (ConfirmDialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialogFragment.class.getName());
        assertTrue(question.getDialog().isShowing());
    }
}
