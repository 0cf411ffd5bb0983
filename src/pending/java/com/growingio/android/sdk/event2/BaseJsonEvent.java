/*
 * Base for JSON-backed events. One constructor keeps a payload and a given timestamp untouched.
 * The other edits the passed event by adding the session id, prefixing d with the app domain and
 * adding cs1 when present, then stores it as json.
 */
package com.growingio.android.sdk.event2;

import android.text.TextUtils;

import com.growingio.android.sdk.tracker.AppInfo;
import com.growingio.android.sdk.tracker.Logger;
import com.growingio.android.sdk.tracker.SessionManager;

import org.json.JSONObject;

public class BaseJsonEvent extends BaseEvent {
    protected JSONObject json;
    /**
     * Only the two-argument constructor sets this; the JSON constructor leaves it null.
     */
    private JSONObject payload;

    public BaseJsonEvent(JSONObject payload, long timestamp) {
        super(timestamp);
        this.payload = payload;
    }

    public BaseJsonEvent(JSONObject event) throws Throwable {
        // A tm of 0 or a missing tm uses the current time instead.
        super(event.optLong("tm") != 0 ? event.optLong("tm") : System.currentTimeMillis());
        event.put("s", SessionManager.getSessionId());
        String path = event.getString("d");
        event.put("d", AppInfo.domain + "::" + path);

        // cs1 is only added when it is not empty
        String cs1 = Logger.getCs1();
        if (!TextUtils.isEmpty(cs1)) {
            event.put("cs1", cs1);
        }
        this.json = event;
    }
}
