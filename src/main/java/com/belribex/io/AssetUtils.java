package com.belribex.io;

import android.content.Context;

import com.belribex.commons.util.AssetReader;

import java.io.IOException;

public final class AssetUtils {
    private AssetUtils() {
    }

    /** The asset's bytes, or null if it cannot be read. */
    public static byte[] readBytes(Context context, String path) {
        try {
            return AssetReader.readStreamBytes(context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }
}
