/*
 * Serves app and device identifiers for analytics events from a process-wide singleton, where many
 * lookups are keyed by an event id and route. Most getters read the shared ConfigManager
 * DeviceInfo and, when a field is empty, fetch the value and store it back, so this cache is the
 * same one IdResolver fills. The context field is never set here, yet resolvePair,
 * getValueOrFallback, getUdid and getAppPackageName pass it to fetches or call it when their cache
 * is empty. The nested PairIdentity and ConfigIdentity plug per-instance options or the global
 * banner into IdResolver's selection.
 */
package com.huawei.identity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.analytics.config.Banner;
import com.huawei.analytics.config.ConfigManager;
import com.huawei.analytics.config.DeviceInfo;
import com.huawei.analytics.config.InstanceConfig;
import com.huawei.analytics.config.TypeConfig;
import com.huawei.analytics.device.DeviceIdUtils;
import com.huawei.analytics.log.Logger;
import com.huawei.analytics.options.DeviceIdOptions;
import com.huawei.analytics.options.InstanceOptions;
import com.huawei.analytics.platform.udid.UdidProvider;
import com.huawei.analytics.util.IdTransformer;

public class IdentityManager {
    /**
     * Created on first use inside getInstance under the class lock.
     */
    private static IdentityManager instance;
    /**
     * If it is null, getAppPackageName throws NullPointerException once both cached package names
     * are empty.
     */
    public Context context;

    public final Pair<String, String> resolvePair(String eventId, String eventRoute) {
        boolean permissionState = false;
        ConfigManager.getInstance();
        InstanceConfig mThird = ConfigManager.getInstanceConfig(eventId);
        TypeConfig typeConfig;
        // A pair is returned only when a config exists for the event id and its type config for
        // the route is enabled; if either is missing or disabled, the result is ("", "").
        if (mThird != null && (typeConfig = mThird.getTypeConfig(eventRoute)) != null) {
            permissionState = typeConfig.enabled;
        }
        if (!permissionState) {
            return new Pair("", "");
        }
        String mFirstDevId = ConfigManager.getInstance().deviceInfo.firstDevId;
        String mSecondDevId = ConfigManager.getInstance().deviceInfo.secondDevId;
        // If either cached id is empty, both are refetched together, both fields are overwritten,
        // and the fresh pair is returned.
        if (TextUtils.isEmpty(mFirstDevId) || TextUtils.isEmpty(mSecondDevId)) {
            Pair<String, String> tmpPairId = DeviceIdUtils.getDevIdPair(this.context);
            ConfigManager.getInstance().deviceInfo.firstDevId = (String) tmpPairId.first;
            ConfigManager.getInstance().deviceInfo.secondDevId = (String) tmpPairId.second;
            return tmpPairId;
        }
        return new Pair(mFirstDevId, mSecondDevId);
    }

    public static String lookupValue(String eventId, String eventRoute) {
        return InstanceOptions.lookupValue(eventId, eventRoute);
    }

    public final String getValueOrFallback(String eventId, String eventRoute) {
        // A non-empty option value is returned by a second identical call; otherwise the value
        // comes from TypeConfigReader using the context.
        if (!TextUtils.isEmpty(DeviceIdOptions.getAndroidId(eventId, eventRoute))) {
            return DeviceIdOptions.getAndroidId(eventId, eventRoute);
        }
        Logger.info("HianalyticsSDK", "getAndroidId(): to getConfigByType()");
        return TypeConfigReader.getConfigByType(this.context, eventId, eventRoute);
    }

    public static String lookupFlag(String eventId, String eventRoute) {
        return InstanceOptions.lookupFlag(eventId, eventRoute);
    }

    public final String getUdid() {
        String mUdid = ConfigManager.getInstance().deviceInfo.udid;
        // An empty result from UdidProvider is stored too, so the next call fetches again.
        if (TextUtils.isEmpty(mUdid)) {
            mUdid = UdidProvider.getUdid(this.context);
            ConfigManager.getInstance().deviceInfo.udid = mUdid;
        }
        return mUdid;
    }

    public final String getAppPackageName() {
        DeviceInfo total = ConfigManager.getInstance().deviceInfo;
        // packageName is preferred, then fallbackPackageName. Only when both are empty is the
        // context's name used, and it is written to packageName so later calls find it first.
        String mPackageName = TextUtils.isEmpty(total.packageName) ? total.fallbackPackageName : total.packageName;
        if (TextUtils.isEmpty(mPackageName)) {
            mPackageName = this.context.getPackageName();
            ConfigManager.getInstance().deviceInfo.packageName = mPackageName;
        }
        return mPackageName;
    }

    public static String getAppId() {
        return ConfigManager.getInstance().deviceInfo.appId;
    }

    public static boolean isEnabled(String eventId, String eventRoute) {
        return InstanceOptions.isEnabled(eventId, eventRoute);
    }

    public static IdentityManager getInstance() {
        IdentityManager identityManager;
        // The class lock makes concurrent first calls share one instance.
        synchronized (IdentityManager.class) {
            if (instance == null) {
                instance = new IdentityManager();
            }
            identityManager = instance;
        }
        return identityManager;
    }

    /**
     * Takes its ids and flag bits from DeviceIdOptions for the stored key and value pair, and
     * transforms ids with IdTransformer.
     */
    public static final class PairIdentity extends IdResolver {
        String key;
        String value;

        public PairIdentity(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final String getFirstId() {
            return DeviceIdOptions.getFirstId(this.key, this.value);
        }

        @Override
        public final String transformId(String id) {
            return IdTransformer.transform(id);
        }

        @Override
        public final String getSecondId() {
            return DeviceIdOptions.getSecondId(this.key, this.value);
        }

        @Override
        public final String getThirdId() {
            return DeviceIdOptions.getThirdId(this.key, this.value);
        }

        @Override
        public final int getFlags() {
            // For example, UDID and serial enabled with android id disabled gives 4 | 1 = 5, which
            // createIdInfo turns into a transformed serial typed UDID.
            return 0 | (DeviceIdOptions.isUdidEnabled(this.key, this.value) ? 4 : 0) | (DeviceIdOptions.isAndroidIdEnabled(this.key, this.value) ? 2 : 0) | (DeviceIdOptions.isSerialEnabled(this.key, this.value) ? 1 : 0);
        }
    }

    /**
     * Takes its ids and flags from ConfigManager's banner; with no banner, every id is "" and the
     * mask is 0, so resolveIdInfo falls through to the flag paths with nothing enabled.
     */
    public static final class ConfigIdentity extends IdResolver {
        private ConfigIdentity() {
        }

        /**
         * The byte argument is ignored; this only delegates to the private constructor.
         */
        public ConfigIdentity(byte b) {
            this();
        }

        @Override
        public final String transformId(String identifier) {
            // Returns the id unchanged, so a third id or serial on the UDID branches passes
            // through as read.
            return identifier;
        }

        @Override
        public final String getFirstId() {
            Banner banner = ConfigManager.getInstance().getBanner();
            return banner != null ? banner.firstId : "";
        }

        @Override
        public final String getSecondId() {
            Banner banner = ConfigManager.getInstance().getBanner();
            return banner != null ? banner.secondId : "";
        }

        @Override
        public final String getThirdId() {
            Banner banner = ConfigManager.getInstance().getBanner();
            return banner != null ? banner.thirdId : "";
        }

        @Override
        public final int getFlags() {
            int flags = 0;
            // The banner is fetched again for each bit, and a null banner at any one read
            // contributes 0 for that bit only.
            Banner banner = ConfigManager.getInstance().getBanner();
            flags = 0 | ((banner != null ? banner.udidEnabled : false) ? 4 : 0);
            banner = ConfigManager.getInstance().getBanner();
            flags |= (banner != null ? banner.androidIdEnabled : false) ? 2 : 0;
            Banner banner2 = ConfigManager.getInstance().getBanner();
            return flags | ((banner2 != null ? banner2.serialEnabled : false) ? 1 : 0);
        }
    }
}
