package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fenmevia.belribex.entity.ShareBean;
import com.fenmevia.belribex.feed.FeedTestSupport;
import com.fenmevia.belribex.fragment.FeaturedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J15 share sheet: choosing "report" on a user's sheet hands the report action back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetActivityTest {
    @Test
    public void reportReachesTheCaller() {
        ShareBean bean = new ShareBean();
        bean.setType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareSheetActivity.class);
        intent.putExtra(ShareSheetActivity.Companion.getEXTRA_SHARE_BEAN(), bean);
        ShareSheetActivity sheet = Robolectric.buildActivity(ShareSheetActivity.class, intent).setup().get();

        sheet.findViewById(R.id.tvReport).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        assertEquals(ShareSheetActivity.Companion.getACTION_REPORT(),
                shadowOf(sheet).getResultIntent().getIntExtra(ShareSheetActivity.Companion.getEXTRA_ACTION(), -1));
    }

    /**
     * A video work's more button opens the sheet (its share addresses come from assets/config.txt); WeChat reaches the
     * share stand-in, which reports it done ("Shared"); copy link puts the work's link (by tid) on the clipboard, and
     * Report on its sheet reports the work by tid.
     */
    @Test
    public void copyLinkAndReportFromAVideoCardCarryTheWorksTid() throws Exception {
        FeedTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        FeedTestSupport.signIn(app, "13800000002", "secret02");
        FeaturedFragment feed = FeedTestSupport.host(new FeaturedFragment());
        feed.refreshFeed();
        FeedTestSupport.waitFor(() -> feed.mWorkAdapter.getValue().getItems().size() >= 3);
        int video = 0;
        while (TextUtils.isEmpty(feed.mWorkAdapter.getValue().getItems().get(video).getVideourl())) video++;
        String tid = feed.mWorkAdapter.getValue().getItems().get(video).getTid();
        RecyclerView list = FeedTestSupport.laidOut(feed, 4000);
        View more = list.findViewHolderForAdapterPosition(video).itemView.findViewById(R.id.feed_more);

        ShareSheetActivity sheet = openSheet(feed, more, R.id.tvShareWechat);
        assertEquals(sheet.getString(R.string.o1), ShadowToast.getTextOfLatestToast());
        openSheet(feed, more, R.id.tvCopyLink);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://page.example/share/work/" + tid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        openSheet(feed, more, R.id.tvReport);
        ReportSheetActivity.ReportParams report = (ReportSheetActivity.ReportParams) shadowOf(feed.requireActivity()).getNextStartedActivity().getSerializableExtra("reportParams");
        assertEquals(1, report.getType());
        assertEquals(tid, report.getTid());
    }

    /** Opens the card's share sheet, taps the control, and hands the sheet's answer back to the feed. */
    private static ShareSheetActivity openSheet(FeaturedFragment feed, View more, int control) {
        more.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(feed.requireActivity()).getNextStartedActivityForResult();
        ShareSheetActivity sheet = Robolectric.buildActivity(ShareSheetActivity.class, opened.intent).setup().get();
        sheet.findViewById(control).performClick();
        shadowOf(feed.requireActivity()).receiveResult(opened.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        return sheet;
    }
}
