package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.StickerTribeActivity;
import com.fenmevia.belribex.fragment.SearchStickerFragment;
import com.fenmevia.belribex.util.BelribexApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J11 sticker tribe: the seeded tabs show; a search lists matches and is kept once in the history. */
@RunWith(RobolectricTestRunner.class)
public class StickerTribeTest {
    @BeforeClass
    public static void server() throws Exception {
        SocialTestSupport.startServer();
    }

    @Test
    public void tabsLoadAndASearchIsRememberedOnce() throws Exception {
        ActivityController<StickerTribeActivity> controller = Robolectric.buildActivity(StickerTribeActivity.class).setup();
        StickerTribeActivity tribe = controller.get();
        ViewPager tabs = tribe.findViewById(R.id.vpSticker);
        waitFor(() -> tabs.getAdapter() != null);
        assertEquals(2, tabs.getAdapter().getCount()); // "Hot" and "New" of stickerClan/stickerTab

        tribe.search("cat");
        SearchStickerFragment results = (SearchStickerFragment) tribe.getSupportFragmentManager().findFragmentByTag("SearchStickerFragment");
        assertNotNull(results);
        waitFor(() -> results.getView() != null
                && ((RecyclerView) results.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        assertEquals(2, ((RecyclerView) results.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        tribe.search("cat");
        assertEquals("[cat]", BelribexApi.INSTANCE.getSearchHistory(RuntimeEnvironment.getApplication()).toString());
        controller.pause().stop().destroy();
    }
}
