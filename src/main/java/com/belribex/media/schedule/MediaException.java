/*
 * Checked exception that carries an int error code beside its message. The three constants name
 * codes 0 to 2, but the constructor accepts any int.
 */
package com.belribex.media.schedule;

public class MediaException extends Exception {
    public static final int ERROR_UNKNOWNT = 0;
    public static final int ERROR_MAX_SUPPORTED_RESOLUTION_EXCEEDED = 1;
    public static final int ERROR_SOFT_DECODER_NOT_AVAILABLE = 2;
    private final int mErrorCode;

    public MediaException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }
}
