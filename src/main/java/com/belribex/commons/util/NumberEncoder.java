package com.belribex.commons.util;

/** Writes a non-negative number in the base given by an alphabet's length. */
public final class NumberEncoder {
    public static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private NumberEncoder() {
    }

    /** Most significant digit first; 0 gives the alphabet's first character. */
    public static String encode(long value, String alphabet) {
        int base = alphabet.length();
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(alphabet.charAt((int) (value % base)));
            value /= base;
        } while (value > 0);
        return sb.reverse().toString();
    }
}
