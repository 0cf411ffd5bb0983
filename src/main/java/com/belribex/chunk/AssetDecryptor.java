package com.belribex.chunk;

import android.content.Context;

import com.belribex.commons.util.AssetReader;
import com.belribex.commons.util.CryptoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解密asset目录下文件.
 */
public final class AssetDecryptor {

    public static byte[] readEncryptedAsset(Context context, String filePath) {
        byte[] bytes = null;
        try {
            InputStream inputStream = context.getAssets().open(filePath);
            bytes = decrypt(AssetReader.readStreamBytes(inputStream));
        } catch (IOException e) {
            System.out.println("read asset failed: " + e);
        }
        return bytes;
    }

    private static byte[] decrypt(byte[] content) {
        byte[] decodeBytes = null;
        try {
            decodeBytes = CryptoUtils.doCipher(
                    "AES", "ECB", "PKCS5Padding",
                    false, "YOUR_AES_KEY_16B".getBytes(),
                    null, content);
        } catch (Exception e) {
            System.out.println("decrypt failed: " + e);
        }
        return decodeBytes;
    }
}
