/*
 * Reads one page of bytes from a ByteStore and parses it as a JSON object. The other fields hold
 * paging and read settings that loadJsonObject does not use.
 */
package com.growingio.android.sdk.storage;

import com.growingio.android.sdk.tracker.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonCacheReader {
    public int flags;
    public int limit;
    public int offset;

    public ByteStore store;
    public int pageSize;
    public int pageCount;
    public int totalCount;

    public final JSONObject loadJsonObject(int page) {
        // store must be assigned before this call; readBytes may return null.
        byte[] bytes = this.store.readBytes(page);
        String json = null;
        if (!(bytes == null || bytes.length == 0)) {
            // Decodes with the platform default charset.
            json = new String(bytes);
        }
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                String message = "getJsonObj failed: ".concat(String.valueOf(page));
                // the message is built but never emitted
                if (Logger.debug) {
                    new StringBuilder().append(message);
                }
            }
        }
        // Null covers missing bytes, empty bytes, and text that is not valid JSON.
        return null;
    }

}
