package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenmevia.belribex.AccountActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SettingActivity;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5: the settings screen leads to account security, which shows the signed-in user's id and bindings. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    @Test
    public void settingsLeadToAccountSecurityShowingTheSessionsBindings() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        Context context = RuntimeEnvironment.getApplication();
        UserSession.saveLoginInfo(context, login(context, "13800000001", "secret01"));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.getRows().getChildAt(0).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
        assertEquals("BELRIBEX ID: W10001", ((TextView) account.findViewById(R.id.tvId)).getText().toString());
        assertEquals(account.getString(R.string.not_bound), ((TextView) account.findViewById(R.id.edtSina)).getText().toString());
        UserSession.clearLoginInfo();
    }
}
