/*
 * Converts a resource reference (type, category id, id) to and from JSON with Gson, using
 * BackgroundInfo as the carrier object.
 */
package com.fenmevia.belribex.edit.cache;

import android.text.TextUtils;

import com.fenmevia.belribex.edit.entity.BackgroundInfo;

public final class ResourceJson {

    /**
     * 将一个资源对象转成json
     */
    public static String toJson(String resourceType, String categoryId, String id) {
        BackgroundInfo backgroundInfo = new BackgroundInfo();
        backgroundInfo.setResourceType(resourceType);
        backgroundInfo.setCategoryId(categoryId);
        backgroundInfo.setId(id);
        return new com.google.gson.Gson().toJson(backgroundInfo);
    }

    /**
     * 转换json字符串为具体的资源对象
     */
    public static BackgroundInfo fromJson(String json) {
        // Null or empty input and malformed JSON both return null.
        if (!TextUtils.isEmpty(json)) {
            try {
                return new com.google.gson.Gson().fromJson(json, BackgroundInfo.class);
            } catch (com.google.gson.JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
