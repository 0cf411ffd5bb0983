/*
 * Two byte helpers: Base64 text encoding with Android's default flags, and an XOR that changes the
 * caller's array in place and returns it.
 */
package com.fenmevia.belribex.util;

import android.util.Base64;

public final class Base64Codec {

    public static String encodeBase64(byte[] bytes) {
        // trim removes the trailing line break that DEFAULT appends; line breaks inside longer
        // output stay.
        return new String(Base64.encode(bytes, Base64.DEFAULT)).trim();
    }

    public static byte[] xorBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            bytes[i] ^= 0x520;
        }

        return bytes;
    }

}
