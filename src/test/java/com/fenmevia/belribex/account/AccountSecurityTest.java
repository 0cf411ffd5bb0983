package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.login;
import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevia.belribex.AccountActivity;
import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ResourceIds;
import com.fenmevia.belribex.SettingActivity;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.fragment.BindPhoneFragment;
import com.fenmevia.belribex.util.AppDataStore;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J5: the profile tab's settings icon opens settings, which lead to account security with the session's id and bindings; an account unbinds; a bound one is kept. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    @Test
    public void theProfileTabLeadsToAccountSecurityShowingTheSessionsBindings() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        Context context = RuntimeEnvironment.getApplication();
        UserSession.saveLoginInfo(context, login(context, "13800000001", "secret01"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) ((View) main.findViewById(ResourceIds.ViewIds.ivProfile).getParent()).getParent();
        bar.getChildAt(3).performClick();
        while (shadowOf(main).getNextStartedActivity() != null) { } // what the tabs started on their own
        View setting = main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.ivSetting);
        // the icon acts once the own profile has loaded
        waitFor(() -> { setting.performClick(); return shadowOf(main).peekNextStartedActivity() != null; });
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        settings.getRows().getChildAt(0).performClick();
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("BELRIBEX ID: W10001", ((TextView) account.findViewById(R.id.tvId)).getText().toString());
        assertEquals(account.getString(R.string.not_bound), ((TextView) account.findViewById(R.id.edtSina)).getText().toString());
        for (int id : new int[]{R.id.tvBindSina, R.id.tvBindQQ, R.id.tvBindWechat, R.id.tvBindPhone, R.id.tvPassword, R.id.tvWrittenOff}) {
            TextView row = account.findViewById(id);
            assertTrue(row.getText().length() > 0 && row.getWidth() > 0 && row.getHeight() > 0);
        }
        UserSession.clearLoginInfo();
    }

    /** Unbinding WeChat, bound beside her phone, through both dialogs: the stand-in's answer shows and the row turns unbound. */
    @Test
    public void unbindingAnAccountShowsTheAnswer() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        Context context = RuntimeEnvironment.getApplication();
        LoginInfo mia = login(context, "13800000001", "secret01");
        mia.setIsBindWx(1);
        UserSession.saveLoginInfo(context, mia);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.tvBindWechat).performClick();
        for (int i = 0; i < 2; i++) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick(); // warning, then confirmation
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Account unbound", ShadowToast.getTextOfLatestToast());
        assertEquals(account.getString(R.string.not_bound), ((TextView) account.findViewById(R.id.edtWechat)).getText().toString());
        UserSession.clearLoginInfo();
    }

    /** Mia binds QQ; after her profile tab reloads her, the account screen still shows it bound, and QQ on the login screen signs her in. */
    @Test
    public void aBoundAccountStaysBoundAndSignsItsUserIn() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        Context context = RuntimeEnvironment.getApplication();
        UserSession.saveLoginInfo(context, login(context, "13800000001", "secret01"));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.tvBindQQ).performClick();
        TextView qq = account.findViewById(R.id.edtQQ);
        waitFor(() -> "QQ user".equals(qq.getText().toString()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(3);
        while (shadowOf(main).getNextStartedActivity() != null) { } // what the tabs started on their own
        View setting = main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.ivSetting);
        waitFor(() -> { setting.performClick(); return shadowOf(main).peekNextStartedActivity() != null; }); // the reload has copied her bindings into the session
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.getRows().getChildAt(0).performClick();
        account = Robolectric.buildActivity(AccountActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("QQ user", ((TextView) account.findViewById(R.id.edtQQ)).getText().toString());

        UserSession.clearLoginInfo(); // signed out as the settings' logout does: the stored login goes too
        AppDataStore.Companion.clearLoginInfo(context);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        BindPhoneFragment phone = (BindPhoneFragment) login.getSupportFragmentManager().findFragmentByTag(BindPhoneFragment.class.getName());
        ((ViewGroup) ((ViewGroup) phone.getView()).getChildAt(2)).getChildAt(0).performClick(); // QQ
        waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals("10001", UserSession.getUid(login));
        UserSession.clearLoginInfo();
    }
}
