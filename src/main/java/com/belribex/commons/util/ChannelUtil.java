/*
 * Reads the app's channel name and starter flag from a JSON string obtained through
 * ApkChannels.ApkPathResolver and caches them in one static ChannelInfo. Both accessors go through
 * the synchronized getChannelInfo, so the JSON is read at most once per process.
 */
package com.belribex.commons.util;

import android.content.Context;

import com.belribex.commons.model.ChannelInfo;

import org.json.JSONObject;

public final class ChannelUtil {
    private static ChannelInfo channelInfo;

    public static synchronized ChannelInfo getChannelInfo(Context context) {
        if (channelInfo == null) {
            String json = ApkChannels.ApkPathResolver.getChannelJson(context);
            try {
                JSONObject jsonObj = new JSONObject(json);
                ChannelInfo info = new ChannelInfo();
                info.setChannel(jsonObj.getString("channel"));
                info.setStarter(jsonObj.getBoolean("is_starter"));
                // The field is assigned only after both keys were read, so a half-parsed object is
                // never cached.
                channelInfo = info;
            } catch (Exception ignored) {
            }
        }

        // Reached when getting or parsing the JSON threw. The fallback is cached as well, so later
        // calls never retry the JSON.
        if (channelInfo == null) {
            channelInfo = new ChannelInfo();
            channelInfo.setChannel("acmeapps");
            channelInfo.setStarter(false);
        }

        return channelInfo;
    }

    public static boolean isStarter(Context context) {
        return getChannelInfo(context).isStarter();
    }

    public static String getChannel(Context context) {
        return getChannelInfo(context).getChannel();
    }
}
