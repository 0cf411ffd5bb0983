package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belribex.commons.base.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J15 web pages: WebActivity.start opens the screen, whose browser loads the url (with its anchor). */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Test
    public void startLoadsTheUrlInTheBrowser() {
        String url = "http://127.0.0.1:1/filterStore";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.start(caller, url, "#12");
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        BrowserFragment browser = (BrowserFragment) web.getSupportFragmentManager().getFragments().get(0);
        assertEquals(url + "#12", shadowOf(browser.webView).getLastLoadedUrl());
    }
}
