package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.fragment.BindPhoneFragment;
import com.fenmevia.belribex.fragment.ProfileSetupFragment;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4 social login: QQ on the login screen makes a new user, whose profile setup follows the phone step; QQ again signs that user in. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSignInTest {
    private static void tapQq(LoginActivity activity) {
        BindPhoneFragment phone = (BindPhoneFragment) activity.getSupportFragmentManager().findFragmentByTag(BindPhoneFragment.class.getName());
        ((ViewGroup) ((ViewGroup) phone.getView()).getChildAt(2)).getChildAt(0).performClick(); // the row of QQ, WeChat, Weibo
    }

    @Test
    public void qqMakesANewUserFirstThenSignsThatUserIn() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        UserSession.clearLoginInfo(); // a login of an earlier test stays in memory
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapQq(first);
        ProfileSetupFragment setup = (ProfileSetupFragment) first.getSupportFragmentManager().findFragmentByTag(ProfileSetupFragment.class.getName());
        waitFor(setup::getHasLoginInfo);
        first.onBackPressed(); // the new user skips binding a phone
        waitFor(setup::isVisible);
        assertTrue(setup.isVisible());
        assertEquals("QQ user", ((EditText) setup.getView().findViewById(R.id.g4)).getText().toString());
        String uid = UserSession.getUid(first);

        UserSession.clearLoginInfo();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapQq(again);
        waitFor(again::isFinishing);
        assertTrue(again.isFinishing());
        assertEquals(uid, UserSession.getUid(again));
        UserSession.clearLoginInfo();
    }
}
