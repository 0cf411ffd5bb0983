package com.belribex.commons.util;

import android.content.Context;

import com.belribex.io.AssetUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class AssetReader {
    private AssetReader() {
    }

    /** Reads the stream to its end and closes it; null if reading fails. */
    public static byte[] readStreamBytes(InputStream in) {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** The asset as UTF-8 text, or null if it cannot be read. */
    public static String readAssetAsString(Context context, String path) {
        byte[] bytes = AssetUtils.readBytes(context, path);
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }
}
