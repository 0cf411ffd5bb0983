package com.fenmevia.belribex.account;

import static com.fenmevia.belribex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.EditText;

import com.fenmevia.belribex.FeedbackActivity;
import com.fenmevia.belribex.R;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** FeedbackActivity asks for text first; typed feedback reaches the stand-in, whose thanks show before the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Test
    public void feedbackIsSent() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.tvSubmit).performClick();
        assertEquals(activity.getString(R.string.dr), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edtFeedback)).setText("The crop frame is hard to grab");
        activity.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(activity.isFinishing());
    }
}
