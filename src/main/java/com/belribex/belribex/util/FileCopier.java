/*
 * Copies a local file or app asset to a destination path, reads a file as UTF-8 text, deletes a
 * directory tree and names files by an MD5 hash; the methods share no state.
 */
package com.belribex.belribex.util;

import android.content.Context;

import com.belribex.commons.util.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileCopier {

    public static void copyFile(Context context, String filePath, String newPath) {
        try {
            File file = new File(newPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            boolean hasFileScheme = filePath.startsWith("file://") || filePath.startsWith("/");
            InputStream inStream = null;
            if (hasFileScheme) {
                inStream = new FileInputStream(filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath);
            } else {
                try {
                    // If the asset cannot be opened, inStream stays null and the read below
                    // throws, so the outer catch leaves the destination created but empty.
                    inStream = context.getResources().getAssets().open(filePath);
                } catch (IOException ignored) {
                }
            }
            try (InputStream in = inStream; FileOutputStream outStream = new FileOutputStream(newPath)) {
                byte[] buf = new byte[1444];
                while (true) {
                    int byteCount = in.read(buf);
                    if (byteCount == -1) {
                        break;
                    } else {
                        outStream.write(buf, 0, byteCount);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /** The file as UTF-8 text, or null if it cannot be read. */
    public static String readText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Deletes the file or the directory with everything in it; a missing path is fine. */
    public static void deleteDirectory(String path) throws IOException {
        File file = new File(path);
        // Children are deleted first because File.delete removes only empty directories; listFiles
        // gives null for a plain or missing file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child.getAbsolutePath());
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + path);
        }
    }

    /** File name for an id: the MD5 of its UTF-8 bytes in hex. */
    public static String hashName(String id) {
        return CryptoUtils.md5(id.getBytes(StandardCharsets.UTF_8));
    }
}
