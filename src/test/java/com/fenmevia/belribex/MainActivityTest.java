package com.fenmevia.belribex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void mainScreenRunsUnderTheAppsApplicationWhichTracksIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BelribexApplication);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(BelribexApplication.getThisApp().isActivityRunning(MainActivity.class.getName()));
        main.pause().stop().destroy();
        assertFalse(BelribexApplication.getThisApp().isActivityRunning(MainActivity.class.getName()));
    }

    @Test
    public void switchingATabShowsThatTabsScreen() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) ((View) a.findViewById(ResourceIds.ViewIds.ivProfile).getParent()).getParent();
        bar.getChildAt(1).performClick();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("tab1").isVisible());
    }
}
