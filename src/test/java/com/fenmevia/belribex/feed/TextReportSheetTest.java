package com.fenmevia.belribex.feed;

import static com.fenmevia.belribex.feed.FeedTestSupport.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ReportSheetActivity;
import com.fenmevia.belribex.TextReportSheetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sheet of a long-pressed comment: it shows the comment; reply answers RESULT_OK, report opens the report sheet for that comment. */
@RunWith(RobolectricTestRunner.class)
public class TextReportSheetTest {
    private static TextReportSheetActivity open() {
        Fragment comments = host(new Fragment());
        TextReportSheetActivity.Companion.start(comments, new ReportSheetActivity.ReportParams(2, null, "c7", "", ""), "Nice one");
        Intent intent = shadowOf(comments.requireActivity()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TextReportSheetActivity.class, intent).setup().get();
    }

    @Test
    public void replyAnswersOk() {
        TextReportSheetActivity sheet = open();
        assertEquals("Nice one", ((TextView) sheet.findViewById(R.id.feed_report_text)).getText().toString());
        sheet.findViewById(R.id.feed_report_reply).performClick();
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
    }

    @Test
    public void reportOpensTheReportSheetForTheComment() {
        TextReportSheetActivity sheet = open();
        sheet.findViewById(R.id.feed_report_report).performClick();
        Intent next = shadowOf(sheet).getNextStartedActivity();
        assertEquals(ReportSheetActivity.class.getName(), next.getComponent().getClassName());
        ReportSheetActivity.ReportParams params = (ReportSheetActivity.ReportParams) next.getSerializableExtra("reportParams");
        assertEquals(2, params.getType());
        assertEquals("c7", params.getCid());
        assertTrue(sheet.isFinishing());
    }
}
