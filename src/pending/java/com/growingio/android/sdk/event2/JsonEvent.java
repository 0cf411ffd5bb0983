/*
 * Wraps a raw JSON event through the editing base constructor, then stores that same edited object
 * as json.
 */
package com.growingio.android.sdk.event2;

import org.json.JSONObject;

public final class JsonEvent extends BaseJsonEvent {

    public JsonEvent(JSONObject payload) throws Throwable {
        super(payload);
        this.json = payload;
    }
}
