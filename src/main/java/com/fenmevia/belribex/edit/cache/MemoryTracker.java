/*
 * Estimates decoded image memory in megabytes at 4 bytes per pixel and keeps running totals per
 * key. estimateFileMemory() reads only the image header, derives a target size from ExportConfig
 * and asks ImageUtil for a sample size. It then reads the header again to get the sampled
 * dimensions. addMemory() adds to a key's total, and getMemoryInUseExcept() sums the other keys in
 * the same MB unit as memoryLimit.
 */
package com.fenmevia.belribex.edit.cache;

import android.graphics.BitmapFactory;

import com.belribex.commons.util.ImageUtil;
import com.belribex.belribex.data.ExportConfig;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 图片内存计算工具
 */

public class MemoryTracker {
    private final static String TAG = MemoryTracker.class.getSimpleName();
    private ExportConfig settings;
    public float memoryLimit = 240.0f;
    public HashMap<String, Float> memoryByKey = new HashMap<>();

    public MemoryTracker(ExportConfig settings) {
        this.settings = settings;
    }

    /**
     * @return 除了指定key之外，其余所有key使用的内存总量
     */
    public final float getMemoryInUseExcept(String exceptKey) {
        // With a null exceptKey every entry counts, because key.equals(null) is false.
        float inUse = 0;
        for (String key : memoryByKey.keySet()) {
            if (!key.equals(exceptKey)) {
                inUse += memoryByKey.get(key);
            }
        }
        return inUse;
    }

    /**
     * 计算指定大小的图片占用的内存量（MB）
     */
    public static float estimateMemory(float w, float h) {
        // Example: 1920 x 1080 x 4 = 8,294,400 bytes, about 7.91 MB.
        return (w * h * 4) / 1024f / 1024f;
    }

    /**
     * 计算指定路径的图片占用的内存
     */
    public final float estimateFileMemory(String path) {
        if (!new File(path).exists()) {
            return 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth/outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outW = options.outWidth;
        int outH = options.outHeight;
        float ratio = (float) outW / outH;
        int maxSize = settings.getMaxSize();
        // With isLimitMinSide() the shorter side is set to maxSize; otherwise the longer one is.
        // For a 4000 x 3000 image and maxSize 1080, that gives 1440 x 1080 or 1080 x 810.
        int reqW = settings.isLimitMinSide() ? (outW < outH ? maxSize : (int) (maxSize * ratio)) : (outW > outH ? maxSize : (int) (maxSize * ratio));
        int reqH = settings.isLimitMinSide() ? (outW > outH ? maxSize : (int) (maxSize / ratio)) : (outW < outH ? maxSize : (int) (maxSize / ratio));

        options.inSampleSize = ImageUtil.calculateInSampleSize(outW, outH, reqW, reqH, settings.isAllowLossCompression());
        // inJustDecodeBounds is still true, so this reads no pixels and only reports the
        // dimensions reduced by inSampleSize.
        BitmapFactory.decodeFile(path, options);

        return ((float) options.outWidth * options.outHeight * 4) / 1024f / 1024f;
    }

    /**
     * 计算流的图片占用的内存
     */
    public static float estimateStreamMemory(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads from the caller's stream and neither closes nor resets it.
        BitmapFactory.decodeStream(inputStream, null, options);
        return ((float) options.outWidth * options.outHeight * 4) / 1024f / 1024f;
    }

    /**
     * 增加使用了的内存
     */
    public final void addMemory(String key, float memory) {
        // Adds to the key's existing total, or starts from 0; a negative amount lowers it.
        memoryByKey.put(key, (memoryByKey.get(key) == null ? 0 : memoryByKey.get(key)) + memory);
        new StringBuilder("memoryLimit: ").append(memoryLimit).append(", memoryInUse: ").append(getMemoryInUseExcept(null));
    }
}
