package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.login;
import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevia.belribex.AccountActivity;
import com.fenmevia.belribex.AccountWrittenOffActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.GlobalConfig;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.AppPreferences;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Account security opens the write-off screen, which shows the notice of the launch config (stored as the splash
 * stores it); the server agrees to the write-off and the caller gets RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteOffTest {
    @Test
    public void writeOffShowsTheNoticeAndAnswersOk() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        android.content.Context context = RuntimeEnvironment.getApplication();
        AtomicReference<GlobalConfig> config = new AtomicReference<>();
        ApiRequests.newGetRequest(context, "launch/config").execute(new ApiCallback<ApiResult<GlobalConfig>>(ApiResult.class) {
            @Override public void onSuccess(ApiResult<GlobalConfig> result) { config.set(result.getData()); }
        });
        waitFor(() -> config.get() != null);
        assertNotNull(config.get().getShareView().getWork()); // the share addresses where the app reads them
        assertNotNull(config.get().getLogOffText());
        AppPreferences.getInstance(context);
        AppPreferences.setLogOffText(config.get().getLogOffText());

        UserSession.saveLoginInfo(context, login(context, "13800000002", "secret02"));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.tvWrittenOff).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        AccountWrittenOffActivity activity = Robolectric.buildActivity(AccountWrittenOffActivity.class, next).setup().get();
        TextView notice = (TextView) ((ViewGroup) activity.btnWriteOff.getParent()).getChildAt(0);
        assertEquals(config.get().getLogOffText(), notice.getText().toString());

        activity.btnWriteOff.performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserSession.clearLoginInfo();
    }
}
