/*
 * Picks one device identifier for a resolver and tags it with an IdType. Subclasses supply three
 * configured ids, a flag mask and an id transform. resolveIdInfo is the entry point: it checks the
 * configured ids first, then uses EMUI detection to choose between two flag-driven fallbacks. Both
 * fallbacks read lazily filled fields of the shared ConfigManager DeviceInfo and write fetched
 * values back, so a serial, android id or EMUI id fetched once is reused by later calls and by any
 * other code reading that object.
 */
package com.huawei.identity;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.analytics.config.ConfigManager;
import com.huawei.analytics.config.DeviceInfo;
import com.huawei.analytics.device.DeviceId;
import com.huawei.analytics.device.DeviceIdUtils;
import com.huawei.analytics.device.IdType;
import com.huawei.analytics.util.SystemPropertyUtils;

public abstract class IdResolver {
    public abstract int getFlags();

    public abstract String getFirstId();

    public abstract String getSecondId();

    public abstract String getThirdId();

    public abstract String transformId(String str);

    // Flag bits: 4 = transformed serial, 1 = serial, 2 = android id.
    private DeviceId createIdInfo(int flags, Context context) {
        // Bits 4 and 1 together (masks 5 or 7) give a UDID whose value is the serial passed
        // through transformId; bit 2 is not consulted here, so an empty serial gets no android id
        // fallback.
        if ((flags & 4) != 0 && (flags & 1) != 0) {
            int idType = IdType.UDID;
            DeviceInfo deviceInfo = ConfigManager.getInstance().deviceInfo;
            // The serial is fetched only while the cached one is empty; Build.SERIAL is kept
            // unless it is empty or equals "unknown" in any case, and then DeviceIdUtils.getSerial
            // is asked instead.
            if (TextUtils.isEmpty(deviceInfo.serial)) {
                String device_name = Build.SERIAL;
                if (TextUtils.isEmpty(device_name) || device_name.equalsIgnoreCase("unknown")) {
                    deviceInfo.serial = DeviceIdUtils.getSerial(context);
                } else {
                    deviceInfo.serial = device_name;
                }
            }
            return new DeviceId(idType, transformId(deviceInfo.serial));
        } else if ((flags & 1) != 0) {
            DeviceInfo deviceInfo = ConfigManager.getInstance().deviceInfo;
            String device_name;
            if (TextUtils.isEmpty(deviceInfo.serial)) {
                device_name = Build.SERIAL;
                if (TextUtils.isEmpty(device_name) || device_name.equalsIgnoreCase("unknown")) {
                    deviceInfo.serial = DeviceIdUtils.getSerial(context);
                } else {
                    deviceInfo.serial = device_name;
                }
            }
            device_name = deviceInfo.serial;
            // A non-empty serial wins; with an empty serial, mask 3 falls back to the android id
            // while mask 1 returns EMPTY carrying the empty serial.
            if (!TextUtils.isEmpty(device_name)) {
                return new DeviceId(IdType.SERIAL, device_name);
            }
            if ((flags & 2) == 0) {
                return new DeviceId(IdType.EMPTY, device_name);
            }
            deviceInfo = ConfigManager.getInstance().deviceInfo;
            if (TextUtils.isEmpty(deviceInfo.androidId)) {
                deviceInfo.androidId = DeviceIdUtils.getAndroidId(context);
            }
            return new DeviceId(IdType.ANDROID_ID, deviceInfo.androidId);
        } else {
            // No serial bit: masks 2 and 6 return an ANDROID_ID even if the fetch left it empty,
            // while masks 0 and 4 return EMPTY with "".
            String id = "";
            if ((flags & 2) != 0) {
                DeviceInfo deviceInfo = ConfigManager.getInstance().deviceInfo;
                if (TextUtils.isEmpty(deviceInfo.androidId)) {
                    deviceInfo.androidId = DeviceIdUtils.getAndroidId(context);
                }
                id = deviceInfo.androidId;
                return new DeviceId(IdType.ANDROID_ID, id);
            }
            return new DeviceId(IdType.EMPTY, id);
        }
    }

    // Used on EMUI devices; any non-zero flag first tries the EMUI device id.
    private static DeviceId createFallbackIdInfo(int flags, Context context) {
        String str = "";
        DeviceInfo config;
        // Any non-zero mask, even 4 alone, tries the EMUI device id first and returns it
        // untransformed as UDID; an empty one falls through to the bit checks.
        if (flags != 0) {
            config = ConfigManager.getInstance().deviceInfo;
            if (TextUtils.isEmpty(config.emuiDeviceId)) {
                config.emuiDeviceId = DeviceIdUtils.getEmuiDeviceId();
            }
            str = config.emuiDeviceId;
            if (!TextUtils.isEmpty(str)) {
                return new DeviceId(IdType.UDID, str);
            }
        }
        // On this path the android id is tried before the serial, the reverse of createIdInfo.
        if ((flags & 2) != 0) {
            config = ConfigManager.getInstance().deviceInfo;
            if (TextUtils.isEmpty(config.androidId)) {
                config.androidId = DeviceIdUtils.getAndroidId(context);
            }
            str = config.androidId;
            if (!TextUtils.isEmpty(str)) {
                return new DeviceId(IdType.ANDROID_ID, str);
            }
        }
        if ((flags & 1) != 0) {
            config = ConfigManager.getInstance().deviceInfo;
            if (TextUtils.isEmpty(config.serial)) {
                String serial = Build.SERIAL;
                if (TextUtils.isEmpty(serial) || serial.equalsIgnoreCase("unknown")) {
                    config.serial = DeviceIdUtils.getSerial(context);
                } else {
                    config.serial = serial;
                }
            }
            // The serial is returned as SERIAL even when every source left it empty.
            return new DeviceId(IdType.SERIAL, config.serial);
        }
        return new DeviceId(IdType.EMPTY, str);
    }

    /**
     * The property is read only while the cached version is empty, so on a device where it is
     * empty it is read again on every call.
     */
    private static boolean isEmuiDevice() {
        DeviceInfo config = ConfigManager.getInstance().deviceInfo;
        if (TextUtils.isEmpty(config.emuiVersion)) {
            config.emuiVersion = SystemPropertyUtils.get("ro.build.version.emui", "");
        }
        return !TextUtils.isEmpty(config.emuiVersion);
    }

    // Configured ids win; otherwise a device identifier is chosen by the flags.
    public final DeviceId resolveIdInfo(Context context) {
        // The first and second configured ids are returned as given, typed UDID and ANDROID_ID,
        // and checked in that order.
        String id1 = getFirstId();
        if (!TextUtils.isEmpty(id1)) {
            return new DeviceId(IdType.UDID, id1);
        }
        String id2 = getSecondId();
        if (!TextUtils.isEmpty(id2)) {
            return new DeviceId(IdType.ANDROID_ID, id2);
        }
        boolean isEmuiDevice = isEmuiDevice();
        String aaid = getThirdId();
        if (!TextUtils.isEmpty(aaid)) {
            // On EMUI the third id is returned raw as SERIAL; elsewhere it becomes a UDID after
            // transformId, which PairIdentity maps through IdTransformer and ConfigIdentity leaves
            // unchanged.
            if (isEmuiDevice) {
                return new DeviceId(IdType.SERIAL, aaid);
            }
            return new DeviceId(IdType.UDID, transformId(aaid));
        } else if (isEmuiDevice) {
            return createFallbackIdInfo(getFlags(), context);
        } else {
            return createIdInfo(getFlags(), context);
        }
    }
}
