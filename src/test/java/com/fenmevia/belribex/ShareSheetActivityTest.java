package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
     * A feed card's more button opens the sheet (its share addresses come from assets/config.txt); WeChat reaches the
     * share stand-in (no WeChat here: "Share failed"); copy link puts the work's link on the clipboard.
     */
    @Test
    public void copyLinkFromAFeedCardCopiesTheWorksLink() throws Exception {
        FeedTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        FeedTestSupport.signIn(app, "13800000002", "secret02");
        FeaturedFragment feed = FeedTestSupport.host(new FeaturedFragment());
        feed.refreshFeed();
        FeedTestSupport.waitFor(() -> !feed.mWorkAdapter.getValue().getItems().isEmpty());
        RecyclerView list = feed.requireView().findViewById(ResourceIds.ViewIds.rvFeed);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        list.getChildAt(0).findViewById(R.id.feed_more).performClick();

        ShadowActivity.IntentForResult opened = shadowOf(feed.requireActivity()).getNextStartedActivityForResult();
        ShareSheetActivity sheet = Robolectric.buildActivity(ShareSheetActivity.class, opened.intent).setup().get();
        sheet.findViewById(R.id.tvShareWechat).performClick();
        assertEquals(sheet.getString(R.string.ny), ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.tvCopyLink).performClick();
        shadowOf(feed.requireActivity()).receiveResult(opened.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://page.example/share/work/" + feed.mWorkAdapter.getValue().getItems().get(0).getTid(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
