package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.login;
import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenmevia.belribex.AccountWrittenOffActivity;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signed-in user writes the account off; the server agrees and the caller gets RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class WriteOffTest {
    @Test
    public void writeOffAnswersOk() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        android.content.Context context = RuntimeEnvironment.getApplication();
        UserSession.saveLoginInfo(context, login(context, "13800000002", "secret02"));
        AccountWrittenOffActivity activity = Robolectric.buildActivity(AccountWrittenOffActivity.class).setup().get();
        activity.btnWriteOff.performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserSession.clearLoginInfo();
    }
}
