package com.belribex.chunk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 获取设备唯一标识.
 */
public class DeviceIdUtils {

    private static final String logTag = DeviceIdUtils.class.getSimpleName();
    private static String internalStoragePath;

    private DeviceIdUtils() {
    }

    /**
     * android_id
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null
                || androidId.equals("")
                || androidId.equals("9774d56d682e549c")) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * IMEI/MEID
     */
    @SuppressLint("HardwareIds")
    public static String getImei(Context context) {
        final boolean hasPermission = context.getPackageManager().checkPermission(
                "android.permission.READ_PHONE_STATE",
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String deviceId = "";
        try {
            deviceId = tm.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
            Log.e(logTag, "TelephonyManager exception: " + e);
        }
        return "";
    }

    /**
     * Serial
     */
    @SuppressLint("HardwareIds")
    public static String getSerial(Context context) {
        String serial = Build.SERIAL;
        if (TextUtils.isEmpty(serial) || serial.equalsIgnoreCase("unknown")) {
            if (Build.VERSION.SDK_INT > 26) {
                final boolean hasPermission = context.getPackageManager().checkPermission(
                        "android.permission.READ_PHONE_STATE",
                        context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) {
                    // Permission is not granted, return empty string.
                    return "";
                }
                try {
                    serial = Build.getSerial();
                    if (!TextUtils.isEmpty(serial) && !serial.equalsIgnoreCase("unknown")) {
                        return serial;
                    }
                } catch (Exception e) {
                    Log.e(logTag, "Build.SERIAL exception: " + e);
                }
            }
            serial = "";
        }
        return serial;
    }

    /**
     * 获取Did, 在sdcard和data目录下各存一份
     */
    public static String getDid(Context context, String authority) {
        String did = resolveId(context, authority, "did", true);
        if (TextUtils.isEmpty(did)) {
            did = createId(context, authority, "did");
        }
        return did;
    }

    /**
     * <p>Get id stored in sdcard and data directory.</p>
     *
     * @param authority the id file name prefix.
     * @param name      the field name.
     */
    public static String resolveId(Context context, String authority, String name, boolean isUuid) {
        File inFile = getInternalIdFile(context, authority, name); // /data/data/...
        File exFile = getExternalIdFile(context, authority, name); // sdcard...
        String inId = readFile(inFile);
        if (isUuid && !isValidUuid(inId)) {
            inId = "";
        }
        String exId = readFile(exFile);
        if (isUuid && !isValidUuid(exId)) {
            exId = "";
        }
        String resolveId;
        if (TextUtils.isEmpty(inId)) {
            if (TextUtils.isEmpty(exId)) {
                resolveId = "";
            } else {
                resolveId = exId;
            }
        } else {
            if (TextUtils.isEmpty(exId)) {
                resolveId = inId;
            } else {
                resolveId = exId;
            }
        }
        if (!TextUtils.isEmpty(resolveId)) {
            if (TextUtils.isEmpty(inId) || !inId.equals(resolveId)) {
                new StringBuilder().append("Copy ID ").append(authority).append(".").append(name)
                        .append(": ").append(resolveId).append(" to internal");
                writeFile(inFile, resolveId);
            }
            if (TextUtils.isEmpty(exId) || !exId.equals(resolveId)) {
                new StringBuilder().append("Copy ID ").append(authority).append(".").append(name)
                        .append(": ").append(resolveId).append(" to external");
                writeFile(exFile, resolveId);
            }
        }
        return resolveId;
    }

    public static void saveId(Context context, String authority, String name, String id) {
        File inFile = getInternalIdFile(context, authority, name);
        File exFile = getExternalIdFile(context, authority, name);
        new StringBuilder().append("Save ID ").append(authority).append(".").append(name)
                .append(": ").append(id);
        writeFile(inFile, id);
        writeFile(exFile, id);
    }

    private static String createId(Context context, String authority, String name) {
        File inFile = getInternalIdFile(context, authority, name);
        File exFile = getExternalIdFile(context, authority, name);
        String uuid = UUID.randomUUID().toString().toLowerCase();
        new StringBuilder().append("Create UUID ").append(authority).append(".").append(name)
                .append(": ").append(uuid);
        writeFile(inFile, uuid);
        writeFile(exFile, uuid);
        return uuid;
    }

    private static boolean isValidUuid(String uuid) {
        if (uuid != null) {
            try {
                UUID.fromString(uuid);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    private static File getInternalIdFile(Context context, String authority, String name) {
        String fileName = authority + "." + name;
        String dir;
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            dir = "/data/data/" + context.getPackageName() + "/files";
        } else {
            dir = filesDir.getPath();
        }
        dir = dir + "/user_ids";
        return new File(dir, fileName);
    }

    private static File getExternalIdFile(Context context, String authority, String name) {
        String fileName = authority + "." + name;
        String path = getInternalStoragePath2(context);
        String dir = path + "/Android/data/com.android.vending.user.ids";
        return new File(dir, fileName);
    }

    private static String readFile(File file) {
        if (!file.exists()) {
            return "";
        }
        String id = "";
        try {
            RandomAccessFile rf = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) rf.length()];
            rf.readFully(bytes);
            rf.close();
            id = new String(bytes);
        } catch (Exception e) {
            Log.e(logTag, "readFile failed: " + e);
        }
        return id;
    }

    private static boolean writeFile(File file, String id) {
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(id.getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            Log.e(logTag, "writeFile failed: " + e);
            return false;
        }
    }

    // --------------------------------StorageUtils-----------------------------------------------

    /**
     * StorageManager#getVolumeList()
     */
    private static StorageVolumeRef[] getStorageVolumes(Context context) {
        StorageVolumeRef[] volRefs;
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // Method sm.getVolumeList();
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object getVolumeListResult = getVolumeList.invoke(sm);
            final int length = ((Object[]) getVolumeListResult).length;
            volRefs = new StorageVolumeRef[length];
            Class<?> volClazz = Class.forName("android.os.storage.StorageVolume");
            // Method volume.getPath();
            // Method volume.isRemovable();
            for (int i = 0; i < length; i++) {
                Object volume = ((Object[]) getVolumeListResult)[i];
                Method getPath = volClazz.getDeclaredMethod("getPath");
                if (!getPath.isAccessible()) {
                    getPath.setAccessible(true);
                }
                String volPath = (String) getPath.invoke(volume);
                Method isRemovable = volClazz.getDeclaredMethod("isRemovable");
                if (!isRemovable.isAccessible()) {
                    isRemovable.setAccessible(true);
                }
                boolean removable = (Boolean) isRemovable.invoke(volume);
                volRefs[i] = new StorageVolumeRef(volPath, removable);
                new StringBuilder().append("StorageVolumeRef: ").append(volRefs[i]);
            }
            return volRefs;
        } catch (Exception e) {
            Log.e(logTag, "StorageVolume.getVolumeList() exception.", e);
        } catch (Error e) {
            Log.e(logTag, "StorageVolume.getVolumeList() error.", e);
        }
        volRefs = new StorageVolumeRef[0];
        return volRefs;
    }

    /**
     * 获取设备内部存储路径
     *
     * @return The filepath.
     */
    private static String getInternalStoragePath2(Context context) {
        if (internalStoragePath != null) {
            return internalStoragePath;
        }
        File file = Environment.getExternalStorageDirectory();
        String path = file.getPath();
        StorageVolumeRef[] volumes = getStorageVolumes(context);
        if (volumes.length > 0) {
            for (StorageVolumeRef volume : volumes) {
                if (!volume.removable) {
                    internalStoragePath = volume.path;
                    new StringBuilder().append("getInternalStoragePath(): ").append(internalStoragePath);
                    return internalStoragePath;
                }
            }
        }
        Log.e(logTag, "getInternalStoragePath() can NOT found a built-in volume.");
        return path;
    }

    static final class StorageVolumeRef {

        public final String path;
        public final boolean removable;

        private StorageVolumeRef(String path, boolean removable) {
            if (path == null) {
                throw new IllegalArgumentException("path can not be null.");
            }
            this.path = path;
            this.removable = removable;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof StorageVolumeRef)) {
                return false;
            }
            StorageVolumeRef o = (StorageVolumeRef) obj;
            return this.path.equals(o.path);
        }

        @Override
        public String toString() {
            return "StorageVolumeRef[path=" + this.path + ",removable=" + this.removable + "]";
        }
    }
}
