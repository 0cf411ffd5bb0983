package com.fenmevia.belribex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}
