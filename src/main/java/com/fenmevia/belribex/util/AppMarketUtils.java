package com.fenmevia.belribex.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fenmevia.belribex.BelribexApplication;

public class AppMarketUtils {
    private static final String TAG = AppMarketUtils.class.getSimpleName();
    
    private AppMarketUtils() {
    }
    
    /**
     * 通过应用包名启动应用市场
     */
    public static void openMarket(Activity context, String packageName, FallbackCallback callback) {
        // getMarketPackage returns null for brands it does not know, and launchMarket then lets
        // any app that handles the link open it.
        launchMarket(context, packageName, getMarketPackage(), callback);
    }
    
    /**
     * Resolves the intent before launching it. It first tries with the store package set, then
     * without it, and calls onUnavailable when neither resolves or when any step throws.
     */
    private static void launchMarket(Activity context, String packageName, String specifyMarket, FallbackCallback callback) {
        try {
            // The empty-name exception is thrown inside the try, so the catch below reports it to
            // the callback and it never reaches the caller.
            if (TextUtils.isEmpty(packageName)) {
                throw new IllegalArgumentException("应用包名不能为空");
            } else {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                
                boolean specify = !TextUtils.isEmpty(specifyMarket);
                if (specify) {
                    intent.setPackage(specifyMarket);
                }
    
                PackageManager packageManager = context.getPackageManager();
                
                boolean available = true;
    
                // Resolving first means no launch is attempted when nothing can handle the link,
                // and it leaves room to retry without the package restriction.
                if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    available = false;
                    
                    if (specify) {
                        // Clearing the package turns the intent into an ordinary market link that
                        // any installed store can handle. A named store that is missing therefore
                        // does not block the launch.
                        intent.setPackage(null);
                        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            available = true;
                        }
                    }
                }
    
                if (!available) {
                    if (callback != null) {
                        callback.onUnavailable();
                    }
    
                } else {
                    // If startActivity still fails, the exception is caught below and the callback
                    // fires, so each call ends in either a launch or one onUnavailable.
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any failure here, from an empty package name to a failed launch, is reported through
            // the same onUnavailable as "no store found".
            e.printStackTrace();
    
            if (callback != null) {
                callback.onUnavailable();
            }
        }
    }
    
    /**
     * Only the first enabled store in this order is tried: OPPO, vivo, Huawei, Tencent, Xiaomi.
     * When it fails, the wrapper callback calls openMarket, and the caller's callback fires only
     * if that second attempt also fails.
     */
    public static void openPreferredMarket(Activity context, String packageName, FallbackCallback callback) {
        if (isPackageEnabled("com.oppo.market")) {
            launchMarket(context, packageName, "com.oppo.market", new FallbackCallback() {
                @Override
                public void onUnavailable() {
                    openMarket(context, packageName, callback);
                }
            });
        } else if (isPackageEnabled("com.bbk.appstore")) {
            launchMarket(context, packageName, "com.bbk.appstore", new FallbackCallback() {
                @Override
                public void onUnavailable() {
                    openMarket(context, packageName, callback);
                }
            });
        } else if (isPackageEnabled("com.huawei.appmarket")) {
            launchMarket(context, packageName, "com.huawei.appmarket", new FallbackCallback() {
                @Override
                public void onUnavailable() {
                    openMarket(context, packageName, callback);
                }
            });
        } else if (isPackageEnabled("com.tencent.android.qqdownloader")) {
            launchMarket(context, packageName, "com.tencent.android.qqdownloader", new FallbackCallback() {
                @Override
                public void onUnavailable() {
                    openMarket(context, packageName, callback);
                }
            });
        } else if (isPackageEnabled("com.xiaomi.market")) {
            launchMarket(context, packageName, "com.xiaomi.market", new FallbackCallback() {
                @Override
                public void onUnavailable() {
                    openMarket(context, packageName, callback);
                }
            });
        } else {
            // No store in the list is enabled, so this behaves the same as openMarket.
            launchMarket(context, packageName, getMarketPackage(), callback);
        }
    }
    
    /**
     * Maps the lower-cased Build.BRAND to a store package, for example "OnePlus" to the OPPO
     * store. Unknown brands get null, which means no package restriction.
     */
    private static String getMarketPackage() {
        String specifyMarket;
        switch (Build.BRAND.toLowerCase()) {
            case "huawei":
                specifyMarket = "com.huawei.appmarket";
                break;
            case "vivo":
                specifyMarket = "com.bbk.appstore";
                break;
            case "oppo":
                specifyMarket = "com.oppo.market";
                break;
            case "xiaomi":
                specifyMarket = "com.xiaomi.market";
                break;
            case "meizu":
                specifyMarket = "com.meizu.mstore";
                break;
            case "oneplus":
                specifyMarket = "com.oppo.market";
                break;
            default:
                specifyMarket = null;
                break;
        }
        return specifyMarket;
    }
    
    /**
     * Uses the application-wide instance rather than an activity, so BelribexApplication.instance
     * must be set before this is called.
     */
    private static boolean isPackageEnabled(String packageName) {
        boolean result = false;
        PackageManager packageManager = BelribexApplication.instance.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            // An installed but disabled app gives false, and a missing app gives false through the
            // caught NameNotFoundException.
            result = appInfo.enabled;
        } catch (PackageManager.NameNotFoundException ignored) {
    
        }
        return result;
    }
    
    /**
     * Called when no store could open the link, or when the launch threw.
     */
    public interface FallbackCallback {
        void onUnavailable();
    }
    
}
