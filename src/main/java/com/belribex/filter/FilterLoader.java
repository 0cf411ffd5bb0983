/*
 * Loads filter definitions from an encrypted JSON file and applies filters to bitmaps through an
 * offscreen render. loadFilters reads the file from storage or from app assets, decrypts it with
 * AES, parses it with Gson into TextSpanStyle entries and sorts them; any failure yields an empty
 * list. processBitmaps runs processBitmap on each bitmap in turn. Each call builds a PhotoFilter,
 * blocks until its renderer reports ready, renders, and releases the renderer when no
 * GLSurfaceView owns it.
 */
package com.belribex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belribex.adjust.ExtraData;
import com.belribex.adjust.TextSpanStyle;
import com.belribex.commons.util.CryptoUtils;
import com.belribex.gl.GlRenderEngine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Filter解析及滤镜处理
 */
public final class FilterLoader {

    /**
     * The output list has the same order and size as the input; an empty input gives an empty
     * list.
     */
    public static List<Bitmap> processBitmaps(Context context, ExtraData extraData, List<Bitmap> bitmaps, String baseDir) {
        List<Bitmap> ret = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            Bitmap bmp = processBitmap(context, extraData, bitmap, baseDir);
            ret.add(bmp);
        }
        return ret;
    }

    private static Bitmap processBitmap(Context context, ExtraData extraData, Bitmap bitmap, String baseDir) {
        final byte[] lock = new byte[0];
        final int[] flag = {0};
        PhotoFilter photoFilter = new PhotoFilter(context, bitmap, baseDir);
        // The listener is set before requestRender so the ready signal cannot be missed. The flag
        // lets the wait loop exit even if onReady ran before the caller reached wait.
        photoFilter.renderer.readyListener = new PhotoFilter.ReadyListener() {
            @Override
            public void onReady() {
                synchronized (lock) {
                    lock.notify();
                    flag[0] = 1;
                }
            }
        };
        photoFilter.engine.requestRender();
        synchronized (lock) {
            boolean interrupted = false;
            // The loop guards against spurious wakeups because only a flag of 1 ends the wait. It
            // therefore blocks indefinitely if onReady never runs.
            while (flag[0] != 1) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        // Rendering only starts after the ready signal; an interrupt is kept and re-asserted afterwards.
        Bitmap bmp = photoFilter.renderBitmap(extraData, null);
        GlRenderEngine engine = photoFilter.engine;
        // only when the engine is not bound to a GLSurfaceView
        if (!(engine.view instanceof GLSurfaceView) && engine.renderer != null) {
            engine.renderer.release();
        }
        return bmp;
    }

    private static final String FILTER_KEY = "<filter-aes-key>";

    public static List<TextSpanStyle> loadFilters(Context context, String baseDir, String fileName) {
        List<TextSpanStyle> result;
        try {
            InputStream inputStream;
            if (baseDir.startsWith("file://") || baseDir.startsWith("/")) {
                inputStream = new FileInputStream(new File(baseDir + "/" + fileName));
            } else {
                inputStream = context.getAssets().open(baseDir + "/" + fileName);
            }

            byte[] dataBuffer = readAndDecrypt(inputStream);
            // If reading or decryption fails, dataBuffer is null, the String constructor throws,
            // and the catch below returns an empty list.
            String json = new String(dataBuffer);
            Gson gson = new Gson();
            result = gson.fromJson(json,
                    new TypeToken<List<TextSpanStyle>>() {
                    }.getType());
            // Sorted in ascending order by endIndex, so endIndex values 5, 2, 9 become 2, 5, 9. A
            // null parse result also throws here and ends in the catch.
            Collections.sort(result, new Comparator<TextSpanStyle>() {

                @Override
                public int compare(TextSpanStyle lhs, TextSpanStyle rhs) {
                    return lhs.endIndex - rhs.endIndex;
                }
            });
        } catch (Exception e) {
            result = new ArrayList<>();
            Log.e("FilterParser", "parseList failed", e);
        }
        return result;
    }

    /**
     * Any read or decrypt error collapses to a null return instead of an exception.
     */
    private static byte[] readAndDecrypt(InputStream inputStream) {
        try {
            byte[] rawData = readAll(inputStream);
            return decrypt(rawData);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads in 8192-byte chunks until the end of the stream. On an I/O error it returns null, and
     * the stream is closed either way.
     */
    private static byte[] readAll(InputStream inputStream) {
        byte[] result = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream ins = inputStream;
        try {
            if (!(ins instanceof BufferedInputStream)) {
                ins = new BufferedInputStream(ins);
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = ins.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            result = bos.toByteArray();
        } catch (Exception e) {
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {

                }
            }
            try {
                bos.close();
            } catch (IOException e) {

            }
        }
        return result;
    }

    private static byte[] decrypt(byte[] dataBuffer) {
        byte[] result = null;
        try {
            result = CryptoUtils.doCipher("AES", "ECB", "PKCS5Padding",
                    false,
                    FILTER_KEY.getBytes(), null, dataBuffer);
        } catch (Exception e) {
            System.out.println("decrypt failed: " + e);
        }
        return result;
    }
}
