/*
 * Holds device identifiers; the constructor takes the telephony service from the context so that
 * initImei can later fill imei from the device ID once phone-state permission is granted.
 */
package com.growingio.android.sdk.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.growingio.android.sdk.utils.LogUtils;
import com.growingio.android.sdk.utils.PermissionUtils;

public final class DeviceInfo {

  public String androidId;

  public String imei;

  public String model;

  public Session listener;

  public DeviceInfo(Context context) {
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  @SuppressLint("HardwareIds")
  public final void initImei() {
    // The lookup runs only while imei is null or empty; any thrown failure is logged and leaves
    // imei unchanged.
    if ("".equals(imei) || imei == null) {
      // Without the permission the lookup is skipped and nothing is logged.
      if (PermissionUtils.instance.check("android.permission.READ_PHONE_STATE", 8)) {
        try {
          imei = telephonyManager.getDeviceId();
        } catch (Throwable e) {
          LogUtils.warn("don't have permission android.permission.READ_PHONE_STATE,initIMEI failed ");
        }
      }
    }
  }

  /**
   * Set only in the constructor; if the context returns no telephony service it stays null, and
   * the resulting throw in initImei is caught and logged.
   */
  private TelephonyManager telephonyManager;
}
