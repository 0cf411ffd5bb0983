package com.belribex.commons.util;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Channel data written into the installed APK by the packaging step.
 */
public final class ApkChannels {
    private ApkChannels() {
    }

    public static final class ApkPathResolver {
        private ApkPathResolver() {
        }

        /**
         * Returns the channel JSON kept as the comment of the installed APK file, or null when the
         * APK cannot be read or carries no comment.
         */
        public static String getChannelJson(Context context) {
            try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
                return apk.getComment();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
