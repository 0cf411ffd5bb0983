package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.fenmevia.belribex.MsgSettingActivity;
import com.fenmevia.belribex.R;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MsgSettingActivity shows the "do not disturb" switch as the stand-in's switch list has it. */
@RunWith(RobolectricTestRunner.class)
public class MsgSettingTest {
    @Test
    public void theSwitchShowsTheServersSetting() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        MsgSettingActivity activity = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
        Switch disturb = activity.findViewById(R.id.z4);
        waitFor(disturb::isChecked);
        assertTrue(disturb.isChecked());
    }
}
