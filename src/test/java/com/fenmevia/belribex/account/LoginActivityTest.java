package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.create.TestMediaStore;
import com.fenmevia.belribex.fragment.BindPhoneFragment;
import com.fenmevia.belribex.fragment.ImagePickerFragment;
import com.fenmevia.belribex.fragment.PasswordFragment2;
import com.fenmevia.belribex.fragment.ProfileSetupFragment;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Login from LoginActivity's own screens: phone, then password; the session is kept and the caller gets RESULT_OK. The avatar's photo picker outlives a recreation. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Before
    public void startServer() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        UserSession.clearLoginInfo(); // a login of an earlier test stays in memory
    }

    @After
    public void clearLogin() {
        UserSession.clearLoginInfo();
    }

    private static PasswordFragment2 enterPhone(LoginActivity activity, String phone) throws Exception {
        BindPhoneFragment phoneStep = (BindPhoneFragment) activity.getSupportFragmentManager().findFragmentByTag(BindPhoneFragment.class.getName());
        phoneStep.edtPhone.setText(phone);
        phoneStep.btnNext.performClick();
        Fragment password = activity.getSupportFragmentManager().findFragmentByTag(PasswordFragment2.class.getName());
        waitFor(() -> !password.isHidden());
        return (PasswordFragment2) password;
    }

    @Test
    public void phoneAndPasswordLogIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PasswordFragment2 password = enterPhone(activity, "13800000001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int id : new int[]{R.id.edtPassword, R.id.ivFinish, R.id.tvForgetPsw}) { // the step shows its controls
            View control = password.getView().findViewById(id);
            assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        }
        ((EditText) password.getView().findViewById(R.id.edtPassword)).setText("secret01");
        password.getView().findViewById(R.id.ivFinish).performClick();
        waitFor(activity::isFinishing);
        assertTrue(UserSession.isLoggedIn(activity));
        assertEquals("10001", UserSession.getUid(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PasswordFragment2 password = enterPhone(activity, "13800000002");
        ((EditText) password.getView().findViewById(R.id.edtPassword)).setText("wrong-password");
        password.getView().findViewById(R.id.ivFinish).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(UserSession.isLoggedIn(activity));
    }

    @Test
    public void thePhotoPickerKeptThroughARecreationStillCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
        TestMediaStore.addPhoto(RuntimeEnvironment.getApplication(), new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM"), "a.jpg", "Camera", 64, 48, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phoneFromAuth", "13800000009");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        Fragment setup = controller.get().getSupportFragmentManager().findFragmentByTag(ProfileSetupFragment.class.getName());
        setup.getView().findViewById(R.id.lm).performClick(); // the avatar opens the picker
        controller.recreate();
        Fragment picker = controller.get().getSupportFragmentManager().findFragmentByTag(ImagePickerFragment.class.getName());
        assertTrue(picker.isVisible());
        picker.getView().findViewById(R.id.iw).performClick(); // its close button
        assertFalse(picker.isAdded());
    }
}
