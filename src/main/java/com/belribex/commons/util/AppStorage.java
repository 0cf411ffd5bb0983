package com.belribex.commons.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where the app keeps files: shared storage for saved pictures, app dirs for the rest. */
public final class AppStorage {
    private AppStorage() {
    }

    /** Root of the shared external storage. */
    public static String externalRoot(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Folder for pictures and files the user keeps: DCIM/Camera on shared storage. */
    public static String getStorageDir(Context context) {
        File dir = new File(externalRoot(context), Environment.DIRECTORY_DCIM + "/Camera");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The app's own files folder, on external storage when there is one. */
    public static File getBaseDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** The app's cache folder, on external storage when there is one. */
    public static String cacheRoot(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
