package com.belribex.chunk;

import android.content.Context;

import com.belribex.commons.util.CryptoUtils;

import java.io.IOException;

import javax.crypto.SecretKey;

/**
 * 读取 chunk 文件并解密 chunk 数据.
 */
public abstract class ChunkLoader {

    /**
     * find the specified chunk data.
     *
     * @param filePath chunk file path
     * @param type     chunk type.
     * @param id       chunk id in same type.
     */
    public ChunkReader.Chunk findChunk(Context context, final String filePath, final int type, final int id) throws IOException {
        final ChunkReader.Chunk[] originChunk = new ChunkReader.Chunk[1];
        final Exception[] parseError = new Exception[1];
        ChunkReader.parse(context, filePath, new ChunkReader.ChunkListener() {

            @Override
            public boolean onChunkMark(ChunkReader.ChunkMark chunkMark) {
                return chunkMark.type / 100 == type && chunkMark.id == id;
            }

            @Override
            public boolean onChunk(ChunkReader.Chunk chunk) {
                if (chunk.type / 100 == type && chunk.id == id) {
                    originChunk[0] = chunk;
                    return true;
                }
                return false;
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(Exception e) {
                parseError[0] = e;
            }
        });
        if (parseError[0] != null) {
            throw parseError[0] instanceof IOException ? (IOException) parseError[0] : new IOException(parseError[0]);
        }
        decryptChunk(originChunk[0]);
        return originChunk[0];
    }

    /**
     * parse chunk data from file every chunk.
     *
     * @param filePath      chunk file path
     * @param chunkListener call back when every chunk prepare to parse.
     */
    public void loadChunks(Context context, String filePath, final ChunkReader.ChunkListener chunkListener) throws IOException {
        if (chunkListener == null) {
            throw new NullPointerException("ChunkCallback can not be null.");
        }
        ChunkReader.parse(context, filePath, new ChunkReader.ChunkListener() {
            @Override
            public boolean onChunkMark(ChunkReader.ChunkMark chunkMark) {
                return chunkListener.onChunkMark(chunkMark);
            }

            @Override
            public boolean onChunk(ChunkReader.Chunk chunk) {
                decryptChunk(chunk);
                return chunkListener.onChunk(chunk);
            }

            @Override
            public void onFinish() {
                chunkListener.onFinish();
            }

            @Override
            public void onError(Exception e) {
                chunkListener.onError(e);
            }
        });
    }

    /**
     * 解密
     */
    final void decryptChunk(ChunkReader.Chunk chunk) {
        if (chunk == null) {
            return;
        }
        switch (chunk.type % 100) {
            case 2: {
                // 前 16 字节为 XOR key
                byte[] xorKey = new byte[16];
                System.arraycopy(chunk.data, 0, xorKey, 0, 16);
                byte[] newData = new byte[chunk.data.length - 16];
                System.arraycopy(chunk.data,
                        16, newData, 0,
                        newData.length);
                CryptoUtils.xorInPlace(xorKey, newData);
                chunk.data = newData;
                break;
            }
            case 3: {
                // 前 8 字节为 DES iv
                byte[] iv = new byte[8];
                System.arraycopy(chunk.data, 0, iv, 0, 8);
                byte[] newData = new byte[chunk.data.length - 8];
                System.arraycopy(chunk.data, 8, newData, 0, newData.length);
                byte[] keyBytes = getKey64Primary();
                byte[] salt = getKey64Secondary();
                SecretKey secretKey = CryptoUtils.pbkdf2Key(new String(keyBytes), CryptoUtils.hexToBytes(new String(salt)), 64);
                chunk.data = CryptoUtils.desCrypt(secretKey, iv, newData);
                break;
            }
            case 4: {
                // 前 8 字节为 3DES iv
                byte[] iv = new byte[8];
                System.arraycopy(chunk.data, 0, iv, 0, 8);
                byte[] newData = new byte[chunk.data.length - 8];
                System.arraycopy(chunk.data, 8, newData, 0, newData.length);
                byte[] keyBytes = getKey192Primary();
                byte[] salt = getKey192Secondary();
                SecretKey secretKey = CryptoUtils.pbkdf2Key(new String(keyBytes), CryptoUtils.hexToBytes(new String(salt)), 192);
                chunk.data = CryptoUtils.tripleDesCrypt(secretKey, iv, newData);
                break;
            }
            case 5: {
                // 前 16 字节为 AES iv
                byte[] iv = new byte[16];
                System.arraycopy(chunk.data, 0, iv, 0, 16);
                byte[] newData = new byte[chunk.data.length - 16];
                System.arraycopy(chunk.data, 16, newData, 0, newData.length);
                byte[] keyBytes = getKey128Primary();
                byte[] salt = getKey128Secondary();
                SecretKey secretKey = CryptoUtils.pbkdf2Key(new String(keyBytes), CryptoUtils.hexToBytes(new String(salt)), 128);
                chunk.data = CryptoUtils.aesCrypt(false, secretKey, iv, newData);
                break;
            }
        }
    }

    /**
     * @return AES密钥key
     */
    public abstract byte[] getKey128Primary();

    /**
     * @return AES盐值
     */
    public abstract byte[] getKey128Secondary();
    /**
     * @return DES密钥key
     */
    public abstract byte[] getKey64Primary();

    /**
     * @return DES盐值
     */
    public abstract byte[] getKey64Secondary();
    /**
     * @return 3DES密钥key
     */
    public abstract byte[] getKey192Primary();

    /**
     * @return 3DES盐值
     */
    public abstract byte[] getKey192Secondary();
}
