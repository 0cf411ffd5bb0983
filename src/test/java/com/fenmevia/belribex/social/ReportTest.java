package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ReportSheetActivity;
import com.fenmevia.belribex.ResourceIds;
import com.fenmevia.belribex.ShareSheetActivity;
import com.fenmevia.belribex.feed.FeedTestSupport;
import com.fenmevia.belribex.fragment.FeaturedFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J15 report: a report with its reason is taken by the stand-in; a guest's report is refused. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private Context app;

    @Before
    public void server() throws Exception {
        SocialTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    private ReportSheetActivity openSheet() {
        Intent intent = new Intent(app, ReportSheetActivity.class)
                .putExtra("reportParams", new ReportSheetActivity.ReportParams(1, "20002", "", "", ""));
        return Robolectric.buildActivity(ReportSheetActivity.class, intent).setup().get();
    }

    @Test
    public void aReportWithItsReasonIsTaken() throws Exception {
        SocialTestSupport.logIn(app, "13800000001", "secret01");
        ReportSheetActivity sheet = openSheet();
        sheet.submitReport("2", "", "");
        waitFor(sheet::isFinishing);
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
    }

    @Test
    public void aGuestReportIsRefusedAndTheSheetStays() throws Exception {
        ReportSheetActivity sheet = openSheet();
        sheet.submitReport("2", "", "");
        waitFor(() -> false); // let the answer arrive
        assertFalse(sheet.isFinishing());
    }

    /** From a feed card: more, Report on the share sheet, then a reason that needs a text, the text, Submit: the stand-in takes it. */
    @Test
    public void aReportFromAFeedCardIsTaken() throws Exception {
        SocialTestSupport.logIn(app, "13800000002", "secret02");
        FeaturedFragment feed = FeedTestSupport.host(new FeaturedFragment());
        feed.refreshFeed();
        FeedTestSupport.waitFor(() -> !feed.mWorkAdapter.getValue().getItems().isEmpty());
        RecyclerView cards = FeedTestSupport.laidOut(feed, 1200);
        cards.getChildAt(0).findViewById(R.id.feed_more).performClick(); // Mia's work: its sheet offers Report
        ShadowActivity.IntentForResult opened = shadowOf(feed.requireActivity()).getNextStartedActivityForResult();
        ShareSheetActivity share = Robolectric.buildActivity(ShareSheetActivity.class, opened.intent).setup().get();
        share.findViewById(R.id.tvReport).performClick();
        shadowOf(feed.requireActivity()).receiveResult(opened.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());

        Intent report = shadowOf(feed.requireActivity()).getNextStartedActivity();
        ReportSheetActivity sheet = Robolectric.buildActivity(ReportSheetActivity.class, report).setup().get();
        RecyclerView reasons = sheet.findViewById(ResourceIds.ViewIds.rv_list);
        FeedTestSupport.waitFor(() -> reasons.getChildCount() == 8); // title, six reasons, cancel
        reasons.getChildAt(6).performClick(); // "other" asks for a text
        ((EditText) sheet.findViewById(ResourceIds.ViewIds.editText)).setText("Copied from my album");
        sheet.findViewById(ResourceIds.ViewIds.tv_commit).performClick();
        waitFor(sheet::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
    }
}
