/*
 * Lazily creates one shared manager that reads the server URL, app id, crash filters and crash
 * switch from the current configuration on its first successful init. If the URL or the app id is
 * empty, it releases the log manager, clears the stored configuration and forgets the context, so
 * a later init can retry. Otherwise it passes the context to the identity and log managers. It
 * then either starts crash handling with the configured filters or leaves crash handling disabled.
 */
package com.huawei.log.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.analytics.config.Banner;
import com.huawei.analytics.config.ConfigManager;
import com.huawei.analytics.crash.CrashHandler;
import com.huawei.identity.IdentityManager;
import com.huawei.analytics.log.core.CrashLogCollector;
import com.huawei.analytics.log.core.LogManager;
import com.huawei.analytics.logging.Logger;

public final class LogServerManager {
    @SuppressLint({"StaticFieldLeak"})
    private static LogServerManager instance = null;
    private static final Object lock = new Object();
    private Context appContext;

    /**
     * The unlocked null check skips locking once the instance exists, and createInstance checks
     * again under the class lock so only one instance is built.
     */
    public static LogServerManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new LogServerManager();
        }
    }

    /**
     * Only the first context is kept; once configuration applies, later calls return without reapplying it.
     */
    public final void init(Context context) {
        // The lock makes the check and the store of appContext one step, while applyConfig runs
        // after the lock is released.
        synchronized (lock) {
            if (appContext != null) {
                return;
            }
            appContext = context;
        }
        applyConfig();
    }

    /**
     * Each value comes from its own getConfig call and falls back to an empty string, an empty
     * array or 0 when no config is present.
     */
    private void applyConfig() {
        Banner banner = ConfigManager.getInstance().getConfig();
        String str = banner != null ? banner.serverUrl : "";
        Banner banner2 = ConfigManager.getInstance().getConfig();
        String str2 = banner2 != null ? banner2.appId : "";
        Banner banner3 = ConfigManager.getInstance().getConfig();
        String[] strArr = banner3 != null ? banner3.getCrashFilters() : new String[0];
        Banner banner4 = ConfigManager.getInstance().getConfig();
        int i = banner4 != null ? banner4.crashLogSwitch : 0;
        // A null config yields empty strings for both the URL and the app id, so it always takes
        // this abort path.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            LogManager.release();
            // Drop the invalid configuration so a later init starts clean
            ConfigManager configManager = ConfigManager.getInstance();
            synchronized (ConfigManager.LOCK) {
                configManager.config = null;
                configManager.initialized = false;
            }
            // Clearing appContext lets the next init pass the null check and apply the
            // configuration again.
            synchronized (lock) {
                appContext = null;
            }
            Logger.warn("HiAnalytics/logServer", "log server init failure, Parameter error!");
            return;
        }
        IdentityManager identityManager = IdentityManager.getInstance();
        // An identity context that is already set is kept rather than replaced.
        if (identityManager.context == null) {
            identityManager.context = appContext;
        }
        LogManager.getInstance().init(appContext);
        // Only a switch value of exactly 1 turns crash handling on; 0 or any other value disables
        // it below.
        if (i == 1) {
            CrashLogCollector collector = CrashLogCollector.getInstance(appContext);
            CrashHandler.getInstance().init(collector.context, strArr, collector);
            return;
        }
        // The collector is still created for this context even though crash capture stays off.
        CrashLogCollector.getInstance(appContext);
        CrashHandler crashHandler = CrashHandler.getInstance();
        Logger.warn("CrashHandler", "crash log server unInit!");
        crashHandler.enabled = false;
        crashHandler.filters = new String[0];
    }
}
