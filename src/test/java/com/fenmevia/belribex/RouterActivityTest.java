package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fenmevia.belribex.edit.entity.StickerInfo;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.entity.ShareBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3 deep links: a belribex:// link opens its screen with the link's parameters; others end quietly. */
@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {
    private static RouterActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(RouterActivity.class, intent).setup().get();
    }

    @Test
    public void webLinkOpensTheWebScreenOnItsUrl() {
        RouterActivity router = open("belribex://web/internal?url=http://127.0.0.1:1/rules");
        Intent started = shadowOf(router).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/rules", started.getStringExtra("url"));
        assertTrue(router.isFinishing());
    }

    @Test
    public void shareLinkOpensTheShareSheetWithTitleDescAndUrl() {
        RouterActivity router = open("belribex://share/link?title=T1&desc=D1&url=http://127.0.0.1:1/w?id=7&from=app");
        Intent started = shadowOf(router).getNextStartedActivity();
        assertEquals(ShareSheetActivity.class.getName(), started.getComponent().getClassName());
        ShareBean bean = started.getParcelableExtra("shareBean");
        assertEquals("T1", bean.getTitle());
        assertEquals("D1", bean.getDesc());
        assertEquals("http://127.0.0.1:1/w?id=7&from=app", bean.getUrl());
    }

    @Test
    public void eachLinkFamilyOpensItsScreenWithTheLinksParameter() {
        Object[][] families = {
                {"belribex://challenge/detail?challengeId=C9", ChallengeActivity.class, "C9"},
                {"belribex://user/homepage?uid=10002", ProfileActivity.class, "10002"},
                {"belribex://photo/detail?tid=T5", SingleWorkActivity.class, "T5"},
                {"belribex://topic/detail?topicId=P3", TopicActivity.class, "P3"}};
        for (Object[] f : families) {
            RouterActivity router = open((String) f[0]);
            Intent started = shadowOf(router).getNextStartedActivity();
            assertEquals((String) f[0], ((Class<?>) f[1]).getName(), started.getComponent().getClassName());
            boolean carried = false;
            for (String key : started.getExtras().keySet()) {
                carried |= f[2].equals(String.valueOf(started.getExtras().get(key)));
            }
            assertTrue((String) f[0], carried);
            assertTrue((String) f[0], router.isFinishing());
        }
    }

    @Test
    public void aHaloLinkWithoutABlendModeOpensThePhotoPickerWithTheHalo() {
        RouterActivity router = open("belribex://photo/editor?type=halo&haloCategoryId=7&haloId=8"
                + "&haloUrl=http://127.0.0.1:1/halo.png&haloBlendMode=");
        Intent started = shadowOf(router).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), started.getComponent().getClassName());
        StickerInfo halo = (StickerInfo) ((MediaItem) started.getParcelableExtra("data")).getAssetsBean();
        assertEquals("http://127.0.0.1:1/halo.png", halo.getUrl());
        assertEquals(1, halo.getBlendModeValue());
    }

    @Test
    public void unknownLinksFinishWithoutOpeningAnything() {
        for (String link : new String[]{"belribex://nowhere/x?id=1", "other://web/internal?url=http://127.0.0.1:1/",
                "belribex://web/internal"}) {
            RouterActivity router = open(link);
            assertNull(link, shadowOf(router).getNextStartedActivity());
            assertTrue(link, router.isFinishing());
        }
    }
}
