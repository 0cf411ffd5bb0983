package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.login;
import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.fenmevia.belribex.ChangePasswordActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A signed-in user changes the password on ChangePasswordActivity; the new one logs in, the old one no longer. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Test
    public void theNewPasswordLogsIn() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        android.content.Context context = RuntimeEnvironment.getApplication();
        UserSession.saveLoginInfo(context, login(context, "13800000002", "secret02"));

        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtOldPassword)).setText("secret02");
        ((EditText) activity.findViewById(R.id.edtNewPassword)).setText("secret22");
        ((EditText) activity.findViewById(R.id.edtRepeatPassword)).setText("secret22");
        activity.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);

        assertNotNull(login(context, "13800000002", "secret22"));
        assertNull(login(context, "13800000002", "secret02"));
        UserSession.clearLoginInfo();
    }
}
