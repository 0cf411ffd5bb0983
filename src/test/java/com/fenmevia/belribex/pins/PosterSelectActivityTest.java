package com.fenmevia.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.pins.adapter.FragmentListPagerAdapter;
import com.fenmevia.belribex.pins.ui.activity.PosterDialogActivity;
import com.fenmevia.belribex.pins.ui.activity.PosterSelectActivity;
import com.fenmevia.belribex.pins.ui.poster.PosterCategoryFragment;
import com.fenmevia.belribex.pins.widget.HeaderFooterAdapter;
import com.fenmevia.belribex.util.CacheDirs;
import com.lzy.okgo.OkGo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** J21 poster store: the stand-in's categories become tabs, its posters a grid; a free one downloads and then opens, a paid one opens the pack. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PosterSelectActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
    }

    @Test
    public void storeListsCategoriesAndPostersAFreeOneDownloadsAndAPaidPosterOpensItsPack() throws Exception {
        PosterSelectActivity store = Robolectric.buildActivity(PosterSelectActivity.class).setup().visible().get();
        ViewPager pager = store.findViewById(R.id.a90);
        waitFor(() -> pager.getAdapter().getCount() == 1);
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) store.findViewById(R.id.k7)).getChildAt(0);
        assertEquals("Popular", ((TextView) tabStrip.getChildAt(0)).getText().toString());

        PosterCategoryFragment page = (PosterCategoryFragment) ((FragmentListPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor(() -> page.getView() != null);
        RecyclerView grid = page.getView().findViewById(R.id.wa);
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) grid.getAdapter();
        waitFor(() -> adapter.getInnerAdapter().getItemCount() == 2);

        // the second poster is paid ("free": "0"); the guest is no VIP
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        View free = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nn);
        free.performClick(); // the first poster is free: its .wf comes from the stand-in into the poster folder
        File wf = new File(CacheDirs.posterDir(store), "1_87001.wf");
        waitFor(() -> wf.length() == 21);
        assertEquals("stand-in poster 87001", new String(java.nio.file.Files.readAllBytes(wf.toPath()), "UTF-8"));
        free.performClick(); // downloaded: it opens
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PinsFragment && f.isVisible()));
        assertEquals("Choose up to 1 photos", ((TextView) store.findViewById(R.id.ii)).getText().toString()); // the poster's photo count reached the editor
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.nn).performClick();
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(PosterDialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("87002", next.getStringExtra("ppId"));
    }

    @Test
    public void underAHeaderADownloadedPosterShowsItIsDownloaded() throws Exception {
        PosterSelectActivity store = Robolectric.buildActivity(PosterSelectActivity.class).setup().visible().get();
        ViewPager pager = store.findViewById(R.id.a90);
        waitFor(() -> pager.getAdapter().getCount() == 1);
        PosterCategoryFragment page = (PosterCategoryFragment) ((FragmentListPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor(() -> page.getView() != null);
        RecyclerView grid = page.getView().findViewById(R.id.wa);
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) grid.getAdapter();
        waitFor(() -> adapter.getInnerAdapter().getItemCount() == 2);
        Field header = HeaderFooterAdapter.class.getDeclaredField("header");
        header.setAccessible(true);
        header.set(adapter, new View(store)); // a header above the posters: the first poster moves to 1
        adapter.notifyDataSetChanged();
        layOut(grid);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.nn).performClick(); // free: it downloads
        File wf = new File(CacheDirs.posterDir(store), "1_87001.wf");
        waitFor(() -> wf.length() == 21);
        waitFor(() -> layOut(grid).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.m_).getVisibility() == View.GONE);
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.m_).getVisibility()); // its download icon is gone
    }

    @Test
    public void theEndReachedTwiceWhileThePageLoadsAddsItsPostersOnce() throws Exception {
        PosterSelectActivity store = Robolectric.buildActivity(PosterSelectActivity.class).setup().visible().get();
        PosterCategoryFragment page = PosterCategoryFragment.newInstance("88001", null, 0, 0);
        store.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow(); // asks for its first page
        RecyclerView grid = layOut(page.getView().findViewById(R.id.wa));
        for (int i = 0; i < 2; i++) { // flung to the end twice before the page arrives
            grid.smoothScrollBy(0, 100);
            grid.stopScroll();
        }
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) grid.getAdapter();
        waitFor(() -> adapter.getInnerAdapter().getItemCount() >= 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getInnerAdapter().getItemCount());
    }

    @Test
    public void aRefreshThatFailsStopsItsSpinner() throws Exception {
        PosterSelectActivity store = Robolectric.buildActivity(PosterSelectActivity.class).setup().visible().get();
        PosterCategoryFragment page = PosterCategoryFragment.newInstance("88001", null, 0, 0);
        store.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) ((RecyclerView) page.getView().findViewById(R.id.wa)).getAdapter();
        waitFor(() -> adapter.getInnerAdapter().getItemCount() == 2);
        SwipeRefreshLayout refresh = page.getView().findViewById(R.id.z2);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        String server = System.getProperty(OkGo.SERVER_PROPERTY);
        System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:1/"); // the network is gone
        try {
            refresh.setRefreshing(true); // pulled down
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            waitFor(() -> !refresh.isRefreshing());
        } finally {
            System.setProperty(OkGo.SERVER_PROPERTY, server);
        }
        assertFalse(refresh.isRefreshing()); // the pull can be tried again
    }

    private static RecyclerView layOut(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        return grid;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
