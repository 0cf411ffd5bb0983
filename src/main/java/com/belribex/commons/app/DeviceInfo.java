/*
 * Gathers a one-time snapshot of the device, the running app and an optional user into a record,
 * and renders it as a flat JSON object string. The only way to get an instance is create, which
 * reads build constants, ActivityManager data, runtime limits, the default locale, display metrics
 * and the package version in one pass. The setters can then change the app channel and user
 * fields. toJson writes every field in a fixed order and escapes only the free-text fields through
 * esc.
 */
package com.belribex.commons.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.sdk.WID;

import java.util.Locale;

public class DeviceInfo {

    /**
     * 用户设备ID
     */
    public String userDeviceId;

    private String brand;
    private String model;
    private String manufacturer;
    private String platformVersion;
    private int apiLevel;

    private String abi;
    private String supportedAbis;

    private String glesVersion;

    /**
     * Heap ceiling for this process in MiB, taken from the runtime, or the ActivityManager memory
     * class when the runtime gives a value of zero or less.
     */
    private int maxMemory;

    /**
     * Memory class the system reports for apps that request a large heap, in megabytes, stored
     * exactly as returned.
     */
    private int largeMemory;

    private int width;
    private int height;
    private String wxh;
    private float density;
    private int densityDpi;
    /**
     * Raw size bits of Configuration.screenLayout after masking; screenSizeDesc holds the matching
     * text label.
     */
    private int screenSizeFlag;
    private String screenSizeDesc;
    /**
     * Raw long/notlong bits of screenLayout after masking; screenAspectDesc holds the label.
     */
    private int screenAspectFlag;
    private String screenAspectDesc;

    /**
     * Total device RAM in MiB, or -1 when the API level is below Jelly Bean and the value cannot
     * be read.
     */
    private long memory;
    private int cpuCores;
    private String language;
    private String region;

    private String appVersion;
    private String appChannel;

    private String userId;
    private String userName;

    /**
     * Private so that every instance comes from create with all probed fields filled.
     */
    private DeviceInfo(){
    }

    public final String getUserDeviceId() {
        return userDeviceId;
    }

    public final void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Builds the JSON by hand. Numeric fields go in bare and string fields go in double quotes.
     * Because StringBuilder appends a null String as the text null, a missing string value appears
     * as the quoted word "null" rather than a JSON null.
     */
    public final String toJson(){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"userDeviceId\":\"").append(userDeviceId).append("\",");
        sb.append("\"brand\":\"").append(brand).append("\",");
        // Only model, appChannel, userId and userName go through esc; the other string fields are
        // written as they are.
        sb.append("\"model\":\"").append(esc(model)).append("\",");
        sb.append("\"manufacturer\":\"").append(manufacturer).append("\",");
        sb.append("\"platformVersion\":\"").append(platformVersion).append("\",");
        sb.append("\"apiLevel\":").append(apiLevel).append(",");
        sb.append("\"abi\":\"").append(abi).append("\",");
        sb.append("\"supportedAbis\":\"").append(supportedAbis).append("\",");
        sb.append("\"glesVersion\":\"").append(glesVersion).append("\",");
        sb.append("\"maxMemory\":").append(maxMemory).append(",");
        sb.append("\"largeMemory\":").append(largeMemory).append(",");
        sb.append("\"width\":").append(width).append(",");
        sb.append("\"height\":").append(height).append(",");
        sb.append("\"wxh\":\"").append(wxh).append("\",");
        sb.append("\"density\":").append(density).append(",");
        sb.append("\"densityDpi\":").append(densityDpi).append(",");
        sb.append("\"screenSizeFlag\":").append(screenSizeFlag).append(",");
        sb.append("\"screenSizeDesc\":\"").append(screenSizeDesc).append("\",");
        sb.append("\"screenAspectFlag\":").append(screenAspectFlag).append(",");
        sb.append("\"screenAspectDesc\":\"").append(screenAspectDesc).append("\",");
        sb.append("\"memory\":").append(memory).append(",");
        sb.append("\"cpuCores\":").append(cpuCores).append(",");
        sb.append("\"language\":\"").append(language).append("\",");
        sb.append("\"region\":\"").append(region).append("\",");
        sb.append("\"appVersion\":\"").append(appVersion).append("\",");
        sb.append("\"appChannel\":\"").append(esc(appChannel)).append("\",");
        sb.append("\"userId\":\"").append(esc(userId)).append("\",");
        sb.append("\"userName\":\"").append(esc(userName)).append("\"");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Escapes backslashes first and then double quotes, so the backslashes added for the quotes
     * are not doubled again; for example a"b\c becomes a\"b\\c. A null input returns null.
     */
    private static String esc(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Fills every probed field in sequence and then stores the caller's user values. Only the
     * display block is guarded, so a failure in any earlier step propagates to the caller.
     */
    public static DeviceInfo create(Context context, String userId, String userName){

        DeviceInfo m = new DeviceInfo();

        m.userDeviceId = WID.getDeviceId(context);

        m.brand = Build.BRAND;
        m.model = Build.MODEL;
        m.manufacturer = Build.MANUFACTURER;

        m.platformVersion = Build.VERSION.RELEASE;
        m.apiLevel = Build.VERSION.SDK_INT;

        m.abi = Build.CPU_ABI;

        String[] abis;
        int currentapiVersion = Build.VERSION.SDK_INT;
        // From Lollipop on, the ordered SUPPORTED_ABIS array is used; older builds offer at most
        // the two CPU_ABI fields, and CPU_ABI2 is added only when it is non-empty.
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
            abis = Build.SUPPORTED_ABIS;
        }else{
            if (Build.CPU_ABI2 != null && !"".equals(Build.CPU_ABI2)) {
                abis = new String[]{Build.CPU_ABI,Build.CPU_ABI2};
            } else {
                abis = new String[]{Build.CPU_ABI};
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < abis.length; i++) {
            sb.append(abis[i]).append(",");
        }
        String cpuSupportedABIS = sb.toString();
        // Drops the trailing comma the loop leaves, so {"arm64-v8a","armeabi-v7a"} becomes
        // "arm64-v8a,armeabi-v7a".
        m.supportedAbis = cpuSupportedABIS.substring(0, cpuSupportedABIS.length() - 1);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
        int support_ges_version = configurationInfo.reqGlEsVersion;
        // reqGlEsVersion packs the major version in the upper 16 bits. The minor part here keeps
        // only the low 8 bits, so 0x30002 becomes "3.2".
        m.glesVersion = (support_ges_version >> 16) + "." + (support_ges_version & 0xff);

        // Converts bytes to MiB by two integer divisions; for example 268435456 becomes 256.
        m.maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024/1024);
        if (m.maxMemory <= 0) {
            m.maxMemory = am.getMemoryClass();
        }

        m.largeMemory = am.getLargeMemoryClass();

        // MemoryInfo.totalMem exists only from Jelly Bean, hence the version check and the -1
        // marker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            m.memory = mi.totalMem/1024/1024;
        } else {
            m.memory = -1;
        }

        m.cpuCores = Runtime.getRuntime().availableProcessors();

        m.language = Locale.getDefault().getLanguage();
        m.region = Locale.getDefault().getCountry();

        m.appVersion = getAppVersion(context);

        // If anything in this block throws, the exception is swallowed. Fields set before the
        // failure keep their values and the rest stay 0 or null.
        try {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            m.width = dm.widthPixels;
            m.height = dm.heightPixels;
            m.wxh = m.width + "x" + m.height;
            m.density = dm.density;
            m.densityDpi = dm.densityDpi;

            int screenLayout = resources.getConfiguration().screenLayout;
            m.screenSizeFlag = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            m.screenSizeDesc = screenSizeName(m.screenSizeFlag);

            m.screenAspectFlag = screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
            m.screenAspectDesc = screenAspectName(m.screenAspectFlag);
        }catch (Exception ignore){
        }

        m.userId = userId;
        m.userName = userName;

        return m;
    }

    /**
     * Maps the masked size bits to a lowercase label; any other value, including
     * SCREENLAYOUT_SIZE_UNDEFINED, gives "undefined".
     */
    private static String screenSizeName(int screenSizeFlag){
        String name;
        switch (screenSizeFlag) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                name = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                name = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                name = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                name = "xlarge";
                break;
            default:
                name = "undefined";
                break;
        }
        return name;
    }

    /**
     * Maps the masked long bits to "long" or "notlong", and anything else to "undefined".
     */
    private static String screenAspectName(int screenAspectFlag){
        String name;
        switch (screenAspectFlag) {
            case Configuration.SCREENLAYOUT_LONG_NO:
                name = "notlong";
                break;
            case Configuration.SCREENLAYOUT_LONG_YES:
                name = "long";
                break;
            default:
                name = "undefined";
                break;
        }
        return name;
    }

    /**
     * Returns the versionName of the calling package, or an empty string when the package manager
     * cannot find it.
     */
    private static String getAppVersion(Context context){
        PackageManager pm = context.getPackageManager();
        String v = "";
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            v = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return v;
    }

    private static native String native_getDeviceId(Context context);
}
