package com.fenmevia.belribex.edit.cache;

import android.graphics.Bitmap;

/**
 * Stack blur: each channel is averaged with triangular weights (1, 2, ..., r+1, ..., 2, 1),
 * once along rows and once along columns; pixels beyond the edge repeat the edge pixel.
 */
public final class StackBlur {
    private StackBlur() {
    }

    /** The blur radius for a bitmap: 1/20 of its shorter side, at least 1. */
    public static int getScale(Bitmap bitmap) {
        return Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 20);
    }

    /** A blurred ARGB_8888 copy of source; source is left unchanged. */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        pass(pixels, tmp, w, h, 1, w, radius);
        pass(tmp, pixels, h, w, w, 1, radius);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Blurs lines of length len (neighbours step apart, lines lineStep apart) from src into dst. */
    private static void pass(int[] src, int[] dst, int len, int lines, int step, int lineStep, int r) {
        int div = (r + 1) * (r + 1);
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                long a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int weight = r + 1 - Math.abs(k);
                    int p = src[base + Math.min(len - 1, Math.max(0, i + k)) * step];
                    a += (long) weight * (p >>> 24);
                    red += (long) weight * ((p >> 16) & 0xff);
                    g += (long) weight * ((p >> 8) & 0xff);
                    b += (long) weight * (p & 0xff);
                }
                dst[base + i * step] = (int) ((a + div / 2) / div) << 24 | (int) ((red + div / 2) / div) << 16
                        | (int) ((g + div / 2) / div) << 8 | (int) ((b + div / 2) / div);
            }
        }
    }
}
