package com.belribex.commons.util;

import android.content.Context;

import java.util.zip.ZipFile;

public final class ApkChannels {
    private ApkChannels() {
    }

    public static final class ApkPathResolver {
        private ApkPathResolver() {
        }

        /** The channel JSON written into the installed APK's zip comment; null when there is none. */
        public static String getApkPath(Context context) {
            try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
                return apk.getComment();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
