/*
 * Decides whether a file path holds an image fit for photo selection: the file must exist and be
 * non-empty, its name must end in an allowed extension with the first 12 bytes matching an allowed
 * format's signature, and its decoded bounds must fit size and aspect limits. validateImage runs
 * these checks in that order, stops at the first failure and can show a matching toast.
 * getLatestImagePath separately finds the newest readable JPEG, PNG or WebP in the MediaStore.
 */
package com.belribex.commons.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.Toast;

import com.belribex.commons.ResourceIds;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ImageValidator {

    public static boolean checkImage(Context context, String imagePath, boolean showToast) {
        return validateImage(context, imagePath, showToast, new String[]{
                ".png", ".jpg", ".jpeg", ".webp", ".gif", ".bmp"
        });
    }

    private static boolean validateImage(Context context, String imagePath, boolean showToast, String[] supportedExtensions) {
        // A missing or empty file is first broadcast to the media scanner, so a stale MediaStore
        // entry for that path can be refreshed.
        if (!isFileNonEmpty(imagePath)) {
            MediaUtils.scanPath(context, imagePath);
            if (showToast) {
                Toast toast = Toast.makeText(context, context.getResources().getString(ResourceIds.StringIds.photoselect_invalid_file), Toast.LENGTH_SHORT);
                toast.show();
                com.growingio.android.sdk.b.g.ʻ(toast);
            }
            return false;
        } else if (!hasValidImageHeader(new File(imagePath), supportedExtensions)) {
            if (showToast) {
                Toast toast = Toast.makeText(context, ResourceIds.StringIds.photoselect_invalid_format, Toast.LENGTH_SHORT);
                toast.show();
                com.growingio.android.sdk.b.g.ʻ(toast);
            }
            return false;
        } else if (!hasValidDimensions(imagePath)) {
            if (showToast) {
                Toast toast = Toast.makeText(context, context.getResources().getString(ResourceIds.StringIds.photoselect_invalid_size), Toast.LENGTH_SHORT);
                toast.show();
                com.growingio.android.sdk.b.g.ʻ(toast);
            }
            return false;
        } else {
            return true;
        }
    }

    private static boolean isFileNonEmpty(String imagePath) {
        // Null and empty paths fail before any File is built; a zero-length file counts as
        // invalid, just like a missing one.
        return imagePath != null && !imagePath.equals("") && new File(imagePath).exists() && new File(imagePath).length() > 0L;
    }

    /**
     * Rejects null or empty extension lists, files under 12 bytes and names not ending in a listed
     * extension. The matching signature need not belong to the name's own extension, except for
     * BMP, which also needs a .bmp name: a.jpg holding PNG bytes passes when .png is allowed.
     */
    private static boolean hasValidImageHeader(File file, String[] extensions) {
        boolean isExpectedExtension = false;
        if (extensions == null || extensions.length == 0) {
            return false;
        }
        if (!file.isFile() || !file.exists() || file.length() < 12) {
            return false;
        }
        // Lowercased so A.PNG matches; the extensions are compared as given, so they must be
        // lowercase.
        String fileName = file.getName().toLowerCase();
        String[] candidates = extensions;
        int count = extensions.length;

        for (int i = 0; i < count; ++i) {
            String extension = candidates[i];
            if (fileName.endsWith(extension)) {
                isExpectedExtension = true;
                break;
            }
        }

        if (!isExpectedExtension) {
            return false;
        }
        FileInputStream stream = null;
        String header;

        byte[] headerBytes;
        try {
            stream = new FileInputStream(file);
            headerBytes = new byte[12];
            // A short read rejects the file, so any header that gets compared is always 24 hex
            // characters.
            if (stream.read(headerBytes, 0, 12) < 12) {
                return false;
            }
            StringBuilder hexBuilder = new StringBuilder(12);
            int byteCount = headerBytes.length;

            for (int index = 0; index < byteCount; ++index) {
                byte b = headerBytes[index];
                // Masking maps a negative byte into 0..255, e.g. -1 gives ff; values under 16,
                // e.g. 5, give a single digit and get a leading 0, forming 05.
                char byteMask = 255;
                String headerString = Integer.toHexString(b & byteMask);
                if (headerString.length() < 2) {
                    hexBuilder.append(0);
                }
                hexBuilder.append(headerString);
            }
            // Compare the first 12 bytes with the magic numbers of the allowed formats
            Set set = new HashSet(Arrays.asList(extensions));
            header = hexBuilder.toString().toLowerCase();
            if (set.contains(".png") && header.startsWith("89504e470d0a1a0a")) {
                return true;
            }
            if ((set.contains(".jpg") || set.contains(".jpeg")) && header.startsWith("ffd8ff")) {
                return true;
            }
            if (set.contains(".webp") && header.startsWith("52494646") && header.endsWith("57454250")) {
                return true;
            }
            if (set.contains(".gif") && header.startsWith("474946")) {
                return true;
            }
            return set.contains(".bmp") && header.startsWith("424d") && fileName.endsWith(".bmp");
        } catch (Exception ignored) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Allows at most 8192 per side and a width/height ratio from 0.25 to 4.0: 4000x1000 gives 4.0
     * and passes, while 4000x900 gives about 4.44 and fails. A failed decode reports non-positive
     * sizes and fails, but an exception, such as one from a null list, accepts the image.
     */
    private static boolean hasValidDimensions(String imagePath) {
        try {
            List size = getImageSize(imagePath);
            int width = (Integer) size.get(0);
            int height = (Integer) size.get(1);
            if (width <= 0 || height <= 0) {
                return false;
            }
            float ratio = (float) width / (float) height;
            return !(width > 8192 || height > 8192 || ratio < 0.25F || ratio > 4.0F);
        } catch (Exception e) {
            // Images whose size cannot be read are accepted
            return true;
        }
    }

    public static String getLatestImagePath(Context context) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "mime_type=? or mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png", "image/webp"}, "date_added DESC");
        if (cursor != null && cursor.moveToFirst()) {
            // Takes the first row, newest first, whose path names an existing non-empty file; a
            // null or empty cursor leaves the result null.
            do {
                path = cursor.getString(cursor.getColumnIndex("_data"));
            } while ((path == null || !(new File(path)).exists() || (new File(path)).length() <= 0L) && cursor.moveToNext());
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

        return path;
    }

    /**
     * inJustDecodeBounds reads only the image bounds, so no pixel memory is allocated; returns
     * [width, height], or null if the options object could not be created.
     */
    private static List<Integer> getImageSize(String imagePath) {
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }

        if (options == null) {
            return null;
        } else {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            ArrayList size = new ArrayList();
            size.add(Integer.valueOf(width));
            size.add(Integer.valueOf(height));
            return size;
        }
    }
}
