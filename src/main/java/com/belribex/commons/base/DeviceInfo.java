/*
 * Takes a one-time snapshot of the device: the platform build values, the screen size from the
 * context's display metrics, a tablet flag and a device id. Instances come only from create. Of
 * the fields, only the id and the tablet flag have getters in this class.
 */
package com.belribex.commons.base;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.sdk.WID;
import com.belribex.commons.util.DeviceUtils;

public final class DeviceInfo {
    @SuppressWarnings("unused")
    private String brand;
    @SuppressWarnings("unused")
    private String model;
    @SuppressWarnings("unused")
    private String osVersion;
    @SuppressWarnings("unused")
    private int sdkVersion;
    @SuppressWarnings("unused")
    private int screenWidth;
    @SuppressWarnings("unused")
    private int screenHeight;
    /**
     * Public and writable, so it can differ from what WID.getDeviceId returned.
     */
    public String deviceId;
    private boolean tablet;

    private DeviceInfo() {
    }

    public static DeviceInfo create(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceId = WID.getDeviceId(context);
        deviceInfo.brand = Build.BRAND;
        deviceInfo.model = Build.MODEL;
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.sdkVersion = Build.VERSION.SDK_INT;
        // The width and height are read from the display metrics as they stand when create runs,
        // so a later rotation or resize does not change them.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        deviceInfo.screenWidth = displayMetrics.widthPixels;
        deviceInfo.screenHeight = displayMetrics.heightPixels;
        deviceInfo.tablet = DeviceUtils.isTablet(context);
        return deviceInfo;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final boolean isTablet() {
        return this.tablet;
    }
}
