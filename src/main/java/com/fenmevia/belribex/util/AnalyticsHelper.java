/*
 * Reports analytics through the MobclickAgent SDK using static calls only, with no state kept in
 * the class. initialize configures the agent with the app key from the string resource umeng_id
 * and the channel string of the application instance. The other methods forward page resume and
 * pause calls and named events to the agent. Most event helpers first build a small HashMap of
 * string attributes for a fixed event id. Every track method then calls onEvent inside a try that
 * discards any Exception, so a failed report does not reach the caller.
 */
package com.fenmevia.belribex.util;

import android.content.Context;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.umeng.analytics.MobclickAgent;
import com.belribex.commons.util.ChannelUtil;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class AnalyticsHelper {

    /**
     * The application singleton must already be set. If getThisApp returns null, the Kotlin
     * runtime helper throws UninitializedPropertyAccessException naming thisApp. A null channel
     * makes checkExpressionValueIsNotNull throw. In both cases startWithConfigure is never
     * reached.
     */
    private static void initAnalytics(Context context) {
        String appKey = context.getString(R.string.umeng_id);
        BelribexApplication application = BelribexApplication.getThisApp();
        if (application == null) {
            Intrinsics.throwUninitializedPropertyAccessException("thisApp");
        }
        String channel = ChannelUtil.getChannelInfo(application).getChannel();
        Intrinsics.checkExpressionValueIsNotNull(channel, "PackerUtil.getChannel(thisApp)");
        MobclickAgent.EScenarioType type = MobclickAgent.EScenarioType.E_UM_NORMAL;
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appKey, channel, type));
    }

    public static void initialize(Context context) {
        initAnalytics(context);
    }

    /**
     * These two lifecycle calls are not wrapped in try, unlike the track methods, so an exception
     * from the SDK propagates to the caller.
     */
    public static void onPageResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPagePause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * The event id is passed through unchanged, and a thrown Exception is dropped without any
     * logging.
     */
    public static void trackEvent(Context context, String event) {
        try {
            MobclickAgent.onEvent(context, event);
        } catch (Exception unused) {
        }
    }

    /**
     * Uses the onEvent overload that takes one extra string instead of an attribute map.
     */
    public static void trackEventValue(Context context, String event, String value) {
        try {
            MobclickAgent.onEvent(context, event, value);
        } catch (Exception unused) {
        }
    }

    /**
     * Sends change_button_click with the single attribute change_page. A null name is still
     * stored, because HashMap accepts null values.
     */
    public static void trackPageChange(Context context, String name) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("change_page", name);
        try {
            MobclickAgent.onEvent(context, "change_button_click", hashMap);
        } catch (Exception unused) {
        }
    }

    /**
     * The save and release helpers both send name under the key tule_type and differ only in the
     * event id.
     */
    public static void trackSaveClick(Context context, String name) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("tule_type", name);
        try {
            MobclickAgent.onEvent(context, "finishpage_save_button_click", hashMap);
        } catch (Exception unused) {
        }
    }

    public static void trackReleaseClick(Context context, String name) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("tule_type", name);
        try {
            MobclickAgent.onEvent(context, "finishpage_release_button_click", hashMap);
        } catch (Exception unused) {
        }
    }

    public static void trackSupertopicView(Context context, String topicId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("topicId", topicId);
        try {
            MobclickAgent.onEvent(context, "topicpage_supertopic_page_view", hashMap);
        } catch (Exception unused) {
        }
    }

    public static void trackVipIntroUnpaidView(Context context) {
        try {
            MobclickAgent.onEvent(context, "vip_new_introduction_unpaid_view");
        } catch (Exception unused) {
        }
    }

    /**
     * Uses the same vip_new_entrance key that trackVipBuyClick sends alongside vip_type.
     */
    public static void trackVipIntro(Context context, String name) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("vip_new_entrance", name);
        try {
            MobclickAgent.onEvent(context, "vip_new_introduction", hashMap);
        } catch (Exception unused) {
        }
    }

    public static void trackBannerClick(Context context, String name) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("bannerId", name);
        try {
            String umengEventId_DiscoveryPage_Banners_Click = "discoverypage_dynamic_banner_click";
			MobclickAgent.onEvent(context, umengEventId_DiscoveryPage_Banners_Click, hashMap);
        } catch (Exception unused) {
        }
    }

    /**
     * The argument is sent under the key template_id, the same key that trackTemplateDeleted uses.
     */
    public static void trackTemplateCollected(Context context, String category) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("template_id", category);
        try {
            MobclickAgent.onEvent(context, "collect_template_success", hashMap);
        } catch (Exception unused) {
        }
    }

    public static void trackTemplateDeleted(Context context, String category) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("template_id", category);
        try {
            MobclickAgent.onEvent(context, "delete_template_success", hashMap);
        } catch (Exception unused) {
        }
    }

    public static void trackStickerCollected(Context context) {
        try {
            MobclickAgent.onEvent(context, "collect_sticker_success");
        } catch (Exception unused) {
        }
    }

    public static void trackStickerDeleted(Context context) {
        try {
            MobclickAgent.onEvent(context, "delete_sticker_success");
        } catch (Exception unused) {
        }
    }

    /**
     * Puts two attributes into one map: entrance under vip_new_entrance and matter under vip_type.
     */
    public static void trackVipBuyClick(Context context, String entrance, String matter) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("vip_new_entrance", entrance);
        hashMap.put("vip_type", matter);
        try {
            MobclickAgent.onEvent(context, "vip_new_buy_click", hashMap);
        } catch (Exception unused) {
        }
    }
}
