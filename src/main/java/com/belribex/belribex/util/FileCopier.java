package com.belribex.belribex.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
                inStream = new FileInputStream(filePath);
            } else {
                try {
                    // If the asset can't be opened, inStream stays null and the read below fails
                    // into the outer catch.
                    inStream = context.getResources().getAssets().open(filePath);
                } catch (IOException ignored) {
                }
            }
            FileOutputStream outStream = new FileOutputStream(newPath);
            byte[] buf = new byte[1444];
            while (true) {
                int byteCount = inStream.read(buf);
                if (byteCount == -1) {
                    break;
                } else {
                    outStream.write(buf, 0, byteCount);
                }
            }
            inStream.close();
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }
}
