/*
 * Builds action events in two ways: from a page event plus data, or by rewriting a raw JSON event
 * in place with the session id and prefixed d and p values before keeping it as json.
 */
package com.growingio.android.sdk.event2;

import android.text.TextUtils;

import com.growingio.android.sdk.tracker.AppInfo;
import com.growingio.android.sdk.tracker.Globals;
import com.growingio.android.sdk.tracker.Logger;
import com.growingio.android.sdk.tracker.SessionManager;

import org.json.JSONObject;

public final class ActionEvent extends BaseEvent {

    private PageEvent pageEvent;
    private JSONObject data;
    private JSONObject json;

    public ActionEvent(PageEvent pageEvent, JSONObject data) {
        // Takes its timestamp from the page event, so pageEvent must not be null.
        super(pageEvent.timestamp);
        this.pageEvent = pageEvent;
        this.data = data;
    }

    public ActionEvent(JSONObject event) throws Throwable {
        // A missing or zero tm falls back to the current time.
        super(event.optLong("tm") != 0 ? event.optLong("tm") : System.currentTimeMillis());
        // This edits the caller's object; if getString then throws, the caller's JSON has already
        // gained s.
        event.put("s", SessionManager.getSessionId());
        // getString throws when d is absent, so construction fails and json is never set.
        String path = event.getString("d");
        // For example, d "/home" with domain "app" becomes "app::/home".
        event.put("d", AppInfo.domain + "::" + path);
        String page = event.optString("p");
        event.put("p", Globals.deviceInfo.androidId + "::" + page);

        // cs1 is only added when it is not empty
        String cs1 = Logger.getCs1();
        if (!TextUtils.isEmpty(cs1)) {
            event.put("cs1", cs1);
        }
        this.json = event;
    }
}
