/*
 * Keeps process-wide static SDK status flags and a private retry counter checked against fixed
 * bounds.
 */
package com.growingio.android.sdk.state;

public final class SdkState {
    public static int lastCode = -1;
    public static boolean enabled = true;
    public static boolean debug = false;
    private static int retryCount = 0;
    /**
     * True only for counts 1 through 9.
     */
    public static boolean isRetryInRange() {
        return retryCount > 0 && retryCount < 10;
    }
    public static boolean isRetryExhausted() {
        return retryCount == 20;
    }
}
