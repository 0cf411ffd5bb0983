/*
 * Small blocking helpers that write a String to a file and read a short file back. Streams are
 * closed in finally, and errors from close are ignored.
 */
package com.growingio.android.sdk.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {
  public static void writeToFile(File file, String data) throws IOException {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      // Replaces any existing content; the bytes use the platform default charset.
      fos.write(data.getBytes());
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  /** Reads at most 2048 bytes; returns null when the file may be larger than that. */
  public static String readFromFile(File file) throws IOException {
    FileInputStream fis = null;
    try {
      byte[] bytes = new byte[2048];
      fis = new FileInputStream(file);

      // A single read call: a 10-byte file gives 10, and an empty file gives -1, which Math.max
      // turns into an empty String.
      int bytesRead = fis.read(bytes);
      if (bytesRead == 2048) {
        System.err.println("readFromFile, but size is 2048, may large than 2048, please check");
        return null;
      }
      return new String(bytes, 0, Math.max(bytesRead, 0));
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException ignored) {
        }
      }
    }
  }
}
