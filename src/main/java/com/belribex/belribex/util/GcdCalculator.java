/*
 * Computes a greatest common divisor the binary way: shared factors of two recurse and double, a
 * lone factor of two is halved, and odd pairs subtract.
 */
package com.belribex.belribex.util;

public final class GcdCalculator {

    public static int gcd(int width, int height) {
        int w = width;
        int h = height;
        while (w != 0) {
            if (h == 0) {
                return w;
            }
            // Example: gcd(12, 18) becomes gcd(6, 9) times 2, which is 3 times 2, so 6.
            if (w % 2 == 0 && h % 2 == 0) {
                return gcd(w / 2, h / 2) * 2;
            } else if (w % 2 == 0) {
                w /= 2;
            } else if (h % 2 == 0) {
                h /= 2;
            } else {
                int l = (w > h ? h : w);
                w = Math.abs(w - h);
                h = l;
            }
        }
        return h;
    }

}
