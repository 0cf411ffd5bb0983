package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.login;
import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SetPasswordActivity;
import com.fenmevia.belribex.widget.PasswordView;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** SetPasswordActivity sends an SMS code; with the code the stand-in logged, the new password is set and logs in. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest {
    @Test
    public void theSmsCodeSetsANewPassword() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        Matcher code = Pattern.compile("\"captcha\":\"(\\d+)\"").matcher("");
        SetPasswordActivity activity;
        try {
            activity = Robolectric.buildActivity(SetPasswordActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class).putExtra("phone", "13800000001")).setup().get();
            waitFor(() -> code.reset(log.toString()).find());
        } finally {
            System.setOut(out);
        }
        PasswordView codeView = activity.findViewById(R.id.passwordView);
        for (char digit : code.group(1).toCharArray()) codeView.onKeyDown(KeyEvent.KEYCODE_0 + digit - '0', null);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText("secret11");
        activity.findViewById(R.id.ivFinish).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(login(RuntimeEnvironment.getApplication(), "13800000001", "secret11"));
    }
}
