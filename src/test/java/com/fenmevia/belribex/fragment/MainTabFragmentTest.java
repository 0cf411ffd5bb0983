package com.fenmevia.belribex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.account.AccountTestSupport;
import com.fenmevia.belribex.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J2 home tab: featured and follow pages; the follow tab asks a signed-out user to log in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabFragmentTest {
    @Test
    public void homeTabShowsFeaturedFirstAndTheFollowTabOpensLoginWhenSignedOut() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        UserSession.clearLoginInfo(); // a login of an earlier test stays in memory
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        MainTabFragment home = (MainTabFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        ViewPager pager = home.getView().findViewById(R.id.vpFragment);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof FeaturedFragment);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof FollowFragment);

        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.tabLayout)).getChildAt(0);
        assertEquals(main.getString(R.string.bo), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(main.getString(R.string.e1), ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        String opened = null;
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            opened = i.getComponent().getClassName();
        }
        assertEquals(LoginActivity.class.getName(), opened);
        controller.pause().stop().destroy();
    }

    /** J2 signed in: the featured feed keeps the page above the bottom promo strip, whose close control hides it. */
    @Test
    public void theSignedInFeedShowsItsWorksAboveAPromoStripThatCloses() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        UserSession.saveLoginInfo(context, AccountTestSupport.login(context, "13800000001", "secret01"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainTabFragment home = (MainTabFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tab0");
        View page = null;
        for (android.support.v4.app.Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof FeaturedFragment) page = f.getView();
        }
        RecyclerView feed = page.findViewById(R.id.rvFeed);
        AccountTestSupport.waitFor(() -> feed.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View promo = page.findViewById(R.id.cl_layout), close = page.findViewById(R.id.iv_close);
        assertTrue(promo.isShown() && close.getWidth() > 0 && close.getHeight() > 0);
        assertTrue(page.findViewById(R.id.refreshLayout).getHeight() > 2 * promo.getHeight());
        assertTrue(feed.getChildAt(0).getHeight() > 0);

        close.performClick();
        assertEquals(View.GONE, promo.getVisibility());
        controller.pause().stop().destroy();
        UserSession.clearLoginInfo();
    }
}
