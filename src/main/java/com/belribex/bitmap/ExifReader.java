package com.belribex.bitmap;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/** Reads the EXIF orientation code of a JPEG stream (1 when absent; 3, 6 and 8 turn by 180, 90 and 270 degrees). */
public class ExifReader {
    private final InputStream in;

    public ExifReader(InputStream in) {
        this.in = in;
    }

    public int getOrientation() throws IOException {
        return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }
}
