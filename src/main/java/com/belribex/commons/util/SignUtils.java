package com.belribex.commons.util;

import java.nio.charset.StandardCharsets;

/** Request signatures for the payment calls: MD5 of the joined fields plus the secret. */
public final class SignUtils {
    /** Placeholder: the server's signing secret is not in the tree. */
    public static final String SECRET = "";

    private SignUtils() {
    }

    public static String sign(String text) {
        return CryptoUtils.md5(text.getBytes(StandardCharsets.UTF_8));
    }
}
