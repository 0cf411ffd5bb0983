package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenmevia.belribex.entity.ShareBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
