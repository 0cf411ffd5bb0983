package com.fenmevia.belribex.feed;

import static com.fenmevia.belribex.feed.FeedTestSupport.host;
import static com.fenmevia.belribex.feed.FeedTestSupport.texts;
import static com.fenmevia.belribex.feed.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenmevia.belribex.DiscoverCategoryDetailActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ResourceIds;
import com.fenmevia.belribex.entity.WorkParcelItem;
import com.fenmevia.belribex.fragment.CategoryFragment;
import com.fenmevia.belribex.fragment.DiscoverCategoryFragment;
import com.fenmevia.belribex.fragment.DiscoverFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** J9: discover shows the stand-in's categories as its tabs, one page each; a page lists its category's works, and a tap opens them as a feed. */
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

        pages.setCurrentItem(1, false); // Posters
        AtomicReference<DiscoverCategoryFragment> posters = new AtomicReference<>();
        waitFor(() -> {
            for (Fragment f : discover.getChildFragmentManager().getFragments()) {
                if (f instanceof DiscoverCategoryFragment && f.getUserVisibleHint()) posters.set((DiscoverCategoryFragment) f);
            }
            return posters.get() != null && posters.get().getMCategoryAdapter().getItemCount() > 0;
        });
        assertEquals(1, posters.get().getMCategoryAdapter().getItemCount());
        assertEquals("20002", ((WorkParcelItem) posters.get().getMCategoryAdapter().getItem(0)).getWorkBean().getTid());

        RecyclerView grid = posters.get().requireView().findViewById(ResourceIds.ViewIds.rvFeed);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1000);
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(discover.requireActivity()).getNextStartedActivity();
        DiscoverCategoryDetailActivity detail = Robolectric.buildActivity(DiscoverCategoryDetailActivity.class, next).setup().get();
        assertEquals("Posters", ((TextView) detail.findViewById(R.id.a23)).getText().toString());
        CategoryFragment feed = (CategoryFragment) detail.getSupportFragmentManager().findFragmentByTag(CategoryFragment.class.getName());
        assertEquals("20002", feed.mWorkAdapter.getValue().getItems().get(0).getTid()); // the tapped work, as a feed card
    }
}
