package com.fenmevia.belribex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.belribex.commons.base.BaseActivity;
import com.belribex.commons.base.BrowserFragment;

/**
 * Web page screen: a BrowserFragment that loads the url it is started with (callers: RouterActivity
 * web/internal and the H5 links of panels, banners and settings).
 */
public class WebActivity extends BaseActivity implements BrowserFragment.BrowserListener {
    private static final String EXTRA_URL = "url";
    private BrowserFragment browser;

    public static void start(Activity activity, String url) {
        start(activity, url, null);
    }

    /** anchor (e.g. "#12") is appended to the url when given. */
    public static void start(Activity activity, String url, String anchor) {
        if (activity == null || TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_URL, anchor == null ? url : url + anchor);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        browser = BrowserFragment.newInstance(null);
        browser.listener = this;
        getSupportFragmentManager().beginTransaction().add(root.getId(), browser).commitNow();
        browser.webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (browser != null && browser.webView != null && browser.webView.canGoBack()) {
            browser.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTitleChanged(String newTitle) {
        setTitle(newTitle);
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    @Override
    public void onProgressChanged(int n) {
    }
}
