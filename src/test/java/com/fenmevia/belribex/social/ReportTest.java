package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenmevia.belribex.ReportSheetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
