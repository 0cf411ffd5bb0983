package com.fenmevia.belribex.feed;

import static com.fenmevia.belribex.feed.FeedTestSupport.host;
import static com.fenmevia.belribex.feed.FeedTestSupport.texts;
import static com.fenmevia.belribex.feed.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenmevia.belribex.ResourceIds;
import com.fenmevia.belribex.fragment.DiscoverFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: discover shows the stand-in's categories as its tabs, one page each. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    @BeforeClass
    public static void startServer() throws Exception {
        FeedTestSupport.startServer();
    }

    @Test
    public void discoverShowsItsCategories() throws Exception {
        DiscoverFragment discover = host(new DiscoverFragment());
        ViewPager pages = discover.requireView().findViewById(ResourceIds.ViewIds.viewPager);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        assertEquals(2, pages.getAdapter().getCount());
        View tabs = discover.requireView().findViewById(ResourceIds.ViewIds.tabLayout);
        assertEquals("[Stickers, Posters]", texts(tabs).toString());
    }
}
