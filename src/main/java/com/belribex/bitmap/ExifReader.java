package com.belribex.bitmap;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/** Reads the EXIF orientation of a JPEG stream (degrees clockwise: 0, 90, 180 or 270). */
public class ExifReader {
    private final InputStream in;

    public ExifReader(InputStream in) {
        this.in = in;
    }

    public int getOrientation() throws IOException {
        switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
