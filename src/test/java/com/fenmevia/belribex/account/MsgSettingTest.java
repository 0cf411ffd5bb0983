package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Switch;

import com.fenmevia.belribex.MsgSettingActivity;
import com.fenmevia.belribex.R;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MsgSettingActivity shows the "do not disturb" switch as the stand-in has it; turned off, it is off when reopened. */
@RunWith(RobolectricTestRunner.class)
public class MsgSettingTest {
    /** Until no request runs and the answers are handled. */
    private static void waitForAnswers() throws Exception {
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSwitchTurnedOffStaysOffWhenReopened() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        MsgSettingActivity activity = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
        Switch disturb = activity.findViewById(R.id.z4);
        waitForAnswers();
        assertTrue(disturb.isChecked());
        disturb.performClick();
        activity.onBackPressed(); // leaving sends the changed switch
        waitForAnswers();

        Switch reopened = Robolectric.buildActivity(MsgSettingActivity.class).setup().get().findViewById(R.id.z4);
        waitForAnswers();
        assertFalse(reopened.isChecked());
    }
}
