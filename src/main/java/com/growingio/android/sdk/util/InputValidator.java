/*
 * Checks identifiers, event values and flat attribute objects, logging an error for each
 * rejection. The single-value checks return true on rejection; sanitizeAttributes returns a copy,
 * or null when any size, key or value rule fails, so one bad pair discards the whole object.
 */
package com.growingio.android.sdk.util;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InputValidator {
    // Returns true when the identifier is rejected.
    public static boolean isInvalidIdentifier(String identifier) {
        // Length is taken before trimming, so a 51-character identifier fails even when padded
        // with spaces.
        if (identifier == null || identifier.trim().length() == 0 || identifier.length() > 50) {
            Log.e("TrackingSDK", "当前数据的标识符不合法。合法的标识符的详细定义请参考：https://docs.tracking-sdk.example/docs/sdk-integration/android-sdk/");
            return true;
        }
        return false;
    }

    // Returns true when the value is rejected.
    private static boolean isInvalidEventValue(String value) {
        boolean result = (value == null || value.trim().length() == 0 || value.length() > 1000);
        if (result) {
            Log.e("TrackingSDK", "当前事件类型数据的值不合法。值不能为空或者null");
        }
        return result;
    }

    public static JSONObject sanitizeAttributes(JSONObject unsafeAttributes) {
        // A null input yields an empty object, not null.
        if (unsafeAttributes == null) {
            unsafeAttributes = new JSONObject();
        }

        if (unsafeAttributes.length() > 100) {
            Log.e("TrackingSDK", "JSONObject传参最长仅支持100个键值对");
            return null;
        }

        JSONObject safeAttributes = new JSONObject();
        int processedCount = 0;
        try {
            Iterator<String> keys = unsafeAttributes.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = unsafeAttributes.opt(key);
                if (isInvalidIdentifier(key)) {
                    return null;
                }
                // Nested objects and arrays are refused; other non-String values pass unchanged.
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    Log.e("TrackingSDK", "jsonObject 不支持嵌套JSONObject或者JsonArray， 发送失败, key:" + key);
                    return null;
                }
                if (value instanceof String) {
                    String strValue = (String) value;
                    // Whitespace-only strings become empty strings instead of failing, so the
                    // check below only rejects strings over 1000 characters.
                    if (strValue.trim().length() == 0) {
                        value = "";
                    } else if (isInvalidEventValue(strValue)) {
                        return null;
                    }
                }
                processedCount++;
                safeAttributes.put(key, value);
                if (processedCount >= 100) {
                    break;
                }
            }
        } catch (JSONException ignored) {
        }

        // This is positive only when put threw and the loop stopped early, e.g. 5 pairs failing at
        // the third leave 3, and the object is rejected.
        int remaining = unsafeAttributes.length() - processedCount;
        if (remaining > 0) {
            Log.e("TrackingSDK", "JSONObject传参中键值对不合法, 发送失败");
            return null;
        }
        return safeAttributes;
    }
}
