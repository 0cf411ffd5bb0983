package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;

import com.belribex.commons.base.BrowserFragment;
import com.fenmevia.belribex.feed.FeedTestSupport;
import com.fenmevia.belribex.fragment.FeaturedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    /** A feed card that jumps to a web address (its jumpContent) opens the page in WebActivity. */
    @Test
    public void aFeedCardsWebJumpOpensThePage() throws Exception {
        FeedTestSupport.startServer();
        FeaturedFragment feed = FeedTestSupport.host(new FeaturedFragment());
        String url = "https://page.example/rules.html";
        feed.mWorkAdapter.getValue().getMListener().onJumpClick(url); // as a card's picture with jumpContent
        Intent started = shadowOf(feed.requireActivity()).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        BrowserFragment browser = (BrowserFragment) web.getSupportFragmentManager().getFragments().get(0);
        assertEquals(url, shadowOf(browser.webView).getLastLoadedUrl());
    }

    /** A secure page's plain http scripts and pictures are not loaded into it. */
    @Test
    public void aSecurePageTakesNoPlainHttpContent() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "https://page.example/rules.html")).setup().get();
        BrowserFragment browser = (BrowserFragment) web.getSupportFragmentManager().getFragments().get(0);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, browser.webView.getSettings().getMixedContentMode());
    }

    /** A page's file chooser answered after the screen was recreated (rotation, or the system freeing it). */
    @Test
    public void aFileChosenAfterTheScreenWasRecreatedLeavesItOpen() {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "https://page.example/rules.html")).setup();
        BrowserFragment browser = (BrowserFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        shadowOf(browser.webView).getWebChromeClient().onShowFileChooser(browser.webView, uris -> { }, null);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.recreate();
        shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertFalse(controller.get().isFinishing());
    }
}
