/*
 * Gathers app id, domain, path and token, plus an optional extraInfo. toJson merges these with the
 * current cs1, session id, configured host and user id into one JSON object.
 */
package com.growingio.android.sdk.event2;

import com.growingio.android.sdk.tracker.AppInfo;
import com.growingio.android.sdk.tracker.ConfigManager;
import com.growingio.android.sdk.tracker.Logger;
import com.growingio.android.sdk.tracker.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadParams {

    private String appId;
    private String domain;
    private String path;
    private String token;
    /**
     * Public and set after construction; toJson reads it at call time.
     */
    public String extraInfo;

    public UploadParams(String appId, String domain, String path, String token) {
        this.appId = appId;
        this.domain = domain;
        this.path = path;
        this.token = token;
    }

    public final JSONObject toJson() {
        JSONObject result = null;
        try {
            // Under org.json, putting a null value removes the key, so null fields such as
            // extraInfo are left out of the result.
            result = new JSONObject();
            result.put("ai", appId);
            result.put("cs1", Logger.getCs1());
            result.put("d", domain);
            result.put("p", path);
            // Host, session and user id are read fresh on each call, so two calls can differ.
            result.put("gtaHost", ConfigManager.getInstance().gtaHost);
            result.put("x", extraInfo);
            result.put("s", SessionManager.getSessionId());
            result.put("token", token);
            result.put("u", AppInfo.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException yields null rather than a partial object, so callers must check
            // for null.
            result = null;
        }
        return result;
    }
}
