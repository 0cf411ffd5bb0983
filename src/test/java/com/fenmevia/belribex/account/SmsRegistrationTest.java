package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.login;
import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.fenmevia.belribex.CropPhotoActivity;
import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.create.TestMediaStore;
import com.fenmevia.belribex.fragment.BindPhoneFragment;
import com.fenmevia.belribex.fragment.ImagePickerFragment;
import com.fenmevia.belribex.fragment.PasswordFragment;
import com.fenmevia.belribex.fragment.ProfileSetupFragment;
import com.fenmevia.belribex.util.UserSession;
import com.fenmevia.belribex.widget.PasswordView;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J4: a new number registers on LoginActivity's own steps: the SMS code the stand-in logs and a password, then profile setup. */
@RunWith(RobolectricTestRunner.class)
public class SmsRegistrationTest {
    private static void typeCode(PasswordView view, String code) {
        for (int i = 0; i < 4; i++) view.onKeyDown(KeyEvent.KEYCODE_DEL, null);
        for (char digit : code.toCharArray()) view.onKeyDown(KeyEvent.KEYCODE_0 + digit - '0', null);
    }

    @Test
    public void aNewNumberRegistersThroughTheSmsCodeToProfileSetup() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        UserSession.clearLoginInfo(); // a login of an earlier test stays in memory
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        BindPhoneFragment phone = (BindPhoneFragment) activity.getSupportFragmentManager().findFragmentByTag(BindPhoneFragment.class.getName());
        Fragment step = activity.getSupportFragmentManager().findFragmentByTag(PasswordFragment.class.getName());
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        Matcher sms = Pattern.compile("\"captcha\":\"(\\d{4})\"").matcher("");
        try {
            phone.edtPhone.setText("13800000009");
            phone.btnNext.performClick();
            waitFor(() -> !step.isHidden() && sms.reset(log.toString()).find());
        } finally {
            System.setOut(out);
        }
        String code = sms.group(1);
        PasswordView codeView = step.getView().findViewById(R.id.passwordView);
        ((EditText) step.getView().findViewById(R.id.edtPassword)).setText("secret09");

        // a code the server did not send is refused and the code step stays
        typeCode(codeView, code.equals("0000") ? "0001" : "0000");
        step.getView().findViewById(R.id.ivFinish).performClick();
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertTrue(step.isVisible());

        typeCode(codeView, code);
        step.getView().findViewById(R.id.ivFinish).performClick();
        Fragment setup = activity.getSupportFragmentManager().findFragmentByTag(ProfileSetupFragment.class.getName());
        waitFor(setup::isVisible);
        assertTrue(setup.isVisible());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
        TestMediaStore.addPhoto(activity, new File(activity.getCacheDir(), "DCIM"), "a.jpg", "Camera", 64, 48, 1000);
        for (int tap = 0; tap < 2; tap++) { // the avatar is chosen twice: each tap opens the picker, the photo goes to the crop
            setup.getView().findViewById(R.id.lm).performClick();
            Fragment picker = activity.getSupportFragmentManager().findFragmentByTag(ImagePickerFragment.class.getName());
            assertTrue(picker != null && picker.isVisible());
            RecyclerView photos = picker.getView().findViewById(R.id.w7);
            waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2); // the camera cell, the photo
            ((BaseRecyclerAdapter<?>) photos.getAdapter()).onItemClickListener.onItemClick(photos, 1);
            assertEquals(CropPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the picker slides away
        }
        ((EditText) setup.getView().findViewById(R.id.g4)).setText("Zoe");
        setup.getView().findViewById(R.id.mj).performClick();
        waitFor(activity::isFinishing);

        assertTrue(UserSession.isLoggedIn(activity));
        assertEquals("Zoe", UserSession.getLoginInfo(activity).getNickName());
        assertNotNull(login(activity, "13800000009", "secret09"));
        UserSession.clearLoginInfo();
    }
}
