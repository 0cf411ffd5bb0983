/*
 * Entry point for notification deep links that shows no screen of its own. A URI needs scheme
 * wecutx, host notification and path /router, or the activity simply finishes. A logged-out user
 * is sent to the login guide. Otherwise the Base64 url query value is decoded and opened in
 * RouterActivity.
 */
package com.fenmevia.belribex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.util.UserSession;

import java.util.Set;

public class NotificationLaunchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        handleUri(uri);
    }

    @Override
    public final void initView() {

    }

    @Override
    public final void initData() {

    }

    private void handleUri(Uri uri) {
        if (!"wecutx".equals(uri.getScheme())) {
            finish();
            return;
        }
        String path = uri.getPath();
        switch (uri.getHost()) {
            case "notification":
                if ("/router".equals(path)) {
                    handleRouterUri(uri);
                } else {
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    private void handleRouterUri(Uri uri) {
        UserSession.getInstance();
        if (!UserSession.isLoggedIn(this)) {
            // Records on the application instance that this launch came from a notification before
            // handing off to the login guide; the link itself is not opened.
            BelribexApplication.instance.launchedFromNotification = true;
            finish();
            LoginGuideActivity.launch(this);
            return;
        }
        if (!hasQueryParams(uri, "url")) {
            finish();
            return;
        }
        String url = uri.getQueryParameter("url");
        if (url == null) {
            finish();
            return;
        } else {
            // The target route is passed Base64-encoded.
            byte[] decoded;
            try {
                // Invalid Base64 raises IllegalArgumentException, which ends the activity without
                // routing anywhere.
                decoded = Base64.decode(url.getBytes(), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                finish();
                return;
            }
            url = new String(decoded);
        }
        // When MainActivity is already running, only RouterActivity is started; otherwise both are
        // started as a stack, so leaving the routed screen lands on MainActivity.
        finish();
        if (BelribexApplication.instance.isActivityRunning(MainActivity.class.getName())) {
            Intent intent = new Intent(this, RouterActivity.class);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            Intent homeIntent = new Intent(this, MainActivity.class);
            Intent routerIntent = new Intent(this, RouterActivity.class);
            routerIntent.setData(Uri.parse(url));
            startActivities(new Intent[]{homeIntent, routerIntent});
        }
    }

    /**
     * Returns false when the URI has no query at all, and otherwise true only if every given name
     * is present; e.g. ?url=x passes for "url", but ?id=1 fails.
     */
    private static boolean hasQueryParams(Uri uri, String... params) {
        Set<String> keys = uri.getQueryParameterNames();
        if (keys == null || keys.size() == 0) return false;
        int size = keys.size();
        if (size > 0) {
            for (String o : params) {
                if (!keys.contains(o)) {
                    return false;
                }
            }
        }
        return true;
    }

}
