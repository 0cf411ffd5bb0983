/*
 * Reads one chunk out of a binary chunk file and returns its payload decoded. readChunk checks an
 * 8-byte magic, reads one byte that picks the byte order, skips a 2-byte field and requires a
 * header chunk of type 0. It then reads chunks one after another through readChunkHeader until one
 * matches the requested sub-type and index, or until an end chunk of type -1 appears. Only the
 * matching chunk goes through decryptChunks, which picks the decoding from the last two decimal
 * digits of its type.
 */
package com.fenmevia.belribex.pins.render;

import com.belribex.commons.util.CryptoUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class WfFileReader {
    /**
     * subType is compared with the type divided by 100, and index with the chunk's index. With
     * subType 4 and index 1, a chunk of type 405 and index 1 is returned with AES decoding; the
     * method returns null when the end chunk comes first.
     */
    public static WfChunk readChunk(String fileName, int subType, int index) throws IOException {
        long startTime = System.currentTimeMillis();
        WfChunk wfChunk = null;
        List<WfChunk> mChunkList = new ArrayList<>();
        File file = new File(fileName);
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "");
        byte[] bytes = new byte[8];
        randomAccessFile.readFully(bytes);
        // The 8 leading bytes are compared in hex form with the expected magic, and any mismatch
        // ends the read with an IOException.
        String hexMagic = CryptoUtils.toHex(bytes);
        if (!"".equals(hexMagic)) {
            throw new IOException("Not a WF file.");
        }
        // Only a 0 byte selects little-endian. Any other value, including -1 from read at end of
        // file, leaves the big-endian order used by RandomAccessFile's own readers.
        byte b = (byte) randomAccessFile.read();
        boolean isLittleEndian = false;
        if (b == 0) {
            isLittleEndian = true;
        }
        // Both branches consume the same two bytes and discard the value, so the only effect is to
        // move the file position to the first chunk.
        if (isLittleEndian) {
            byte[] littleEndianBytes = new byte[2];
            randomAccessFile.readFully(littleEndianBytes);
            ByteBuffer resultBuffer = ByteBuffer.allocate(2);
            resultBuffer.order(ByteOrder.LITTLE_ENDIAN);
            resultBuffer.put(littleEndianBytes);
            ((Buffer) resultBuffer).flip();
            resultBuffer.getShort();
        } else {
            randomAccessFile.readUnsignedShort();
        }

        // The first chunk must be of type 0; its payload is read but not used.
        WfChunk firstChunk = readChunkHeader(randomAccessFile, isLittleEndian);
        if (firstChunk.type != 0) {
            throw new IOException("WF file first chunk is not a header");
        }

        while (true) {
            // readChunkHeader reads each chunk's full payload and tag, so chunks that do not match
            // are skipped simply by reading past them.
            firstChunk = readChunkHeader(randomAccessFile, isLittleEndian);
            if (firstChunk.type != -1) {
                if (firstChunk.type == 0) {
                    throw new IOException("Data chunk type can not be header chunk type: 0x0");
                }
                if (firstChunk.type == -1) {
                    throw new IOException("Data chunk type can not be end chunk type: 0xffffffff");
                }
                // Integer division drops the last two digits: type 302 has sub-type 3, and its
                // remainder 2 later selects the XOR decoding.
                if (firstChunk.type / 100 == subType && firstChunk.index == index) {
                    break;
                }
            } else {
                // Reaching the end chunk returns null, since wfChunk has not been assigned yet.
                randomAccessFile.close();
                return wfChunk;
            }
        }
        wfChunk = firstChunk;
        mChunkList.add(wfChunk);
        // The list passed on holds only the matching chunk, so no other chunk in the file is
        // decoded.
        decryptChunks(mChunkList);

        randomAccessFile.close();

        long endTime = System.currentTimeMillis();

        return wfChunk;
    }

    private static void decryptChunks(List<WfChunk> mChunkList) {
        for (WfChunk wfChunk : mChunkList) {
            // Remainder 2 is an XOR with a 16-byte head, 3 is DES, 4 is triple DES and 5 is AES.
            // The block ciphers each use a key built by pbkdf2Key at 64, 192 or 128 bits, and any
            // other remainder leaves the payload as read.
            switch (wfChunk.type % 100) {
                case 2:
                    // The first 16 payload bytes are the head. xorInPlace receives the head
                    // together with the rest of the payload, and that rest array then becomes the
                    // chunk's data, 16 bytes shorter than what was read.
                    byte[] head = new byte[16];
                    System.arraycopy(wfChunk.data, 0, head, 0, head.length);
                    byte[] encryptedData2 = new byte[wfChunk.data.length - 16];
                    System.arraycopy(wfChunk.data, 16, encryptedData2, 0, encryptedData2.length);
                    CryptoUtils.xorInPlace(head, encryptedData2);
                    wfChunk.data = encryptedData2;
                    break;
                case 3:
                    // DES works on 8-byte blocks, so the first 8 bytes serve as the IV, and
                    // cryptWithAlgorithm's result for the remaining bytes replaces the payload.
                    byte[] bIv = new byte[8];
                    System.arraycopy(wfChunk.data, 0, bIv, 0, bIv.length);
                    byte[] encryptedData3 = new byte[wfChunk.data.length - 8];
                    System.arraycopy(wfChunk.data, 8, encryptedData3, 0, encryptedData3.length);
                    wfChunk.data = CryptoUtils.cryptWithAlgorithm("DES", false, CryptoUtils.pbkdf2Key(new String(new byte[]{}), CryptoUtils.hexToBytes(new String(new byte[]{})), 64), bIv, encryptedData3);
                    break;
                case 4:
                    byte[] tIv = new byte[8];
                    System.arraycopy(wfChunk.data, 0, tIv, 0, tIv.length);
                    byte[] encryptedData4 = new byte[wfChunk.data.length - 8];
                    System.arraycopy(wfChunk.data, 8, encryptedData4, 0, encryptedData4.length);
                    wfChunk.data = CryptoUtils.cryptWithAlgorithm("DESede", false, CryptoUtils.pbkdf2Key(new String(new byte[]{}), CryptoUtils.hexToBytes(new String(new byte[]{})), 192), tIv, encryptedData4);
                    break;
                case 5:
                    // AES uses 16-byte blocks, so here the IV takes the first 16 bytes instead of
                    // 8.
                    byte[] kIv = new byte[16];
                    System.arraycopy(wfChunk.data, 0, kIv, 0, kIv.length);
                    byte[] encryptedData5 = new byte[wfChunk.data.length - 16];
                    System.arraycopy(wfChunk.data, 16, encryptedData5, 0, encryptedData5.length);
                    wfChunk.data = CryptoUtils.cryptWithAlgorithm("AES", false, CryptoUtils.pbkdf2Key(new String(new byte[]{}), CryptoUtils.hexToBytes(new String(new byte[]{})), 128), kIv, encryptedData5);
                    break;
            }
        }
    }

    /**
     * Reads one chunk laid out as a 4-byte length, a 4-byte type and a 4-byte index, then length
     * payload bytes and a 4-byte tag, with each integer in the file's byte order. For example,
     * bytes 01 00 00 00 read as 1 when little-endian, while big-endian readInt needs 00 00 00 01
     * to give 1.
     */
    private static WfChunk readChunkHeader(RandomAccessFile raf, boolean isLittleEndian) throws IOException {
        WfChunk chunk = new WfChunk();
        int length;
        if (isLittleEndian) {
            byte[] lengthBytes = new byte[4];
            raf.readFully(lengthBytes);
            ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
            lengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
            lengthBuffer.put(lengthBytes);
            ((Buffer) lengthBuffer).flip();
            length = lengthBuffer.getInt();
        } else {
            length = raf.readInt();
        }
        int type;
        if (isLittleEndian) {
            byte[] typeBytes = new byte[4];
            raf.readFully(typeBytes);
            ByteBuffer typeBuffer = ByteBuffer.allocate(4);
            typeBuffer.order(ByteOrder.LITTLE_ENDIAN);
            typeBuffer.put(typeBytes);
            ((Buffer) typeBuffer).flip();
            type = typeBuffer.getInt();
        } else {
            type = raf.readInt();
        }
        chunk.type = type;
        int index;
        if (isLittleEndian) {
            byte[] indexBytes = new byte[4];
            raf.readFully(indexBytes);
            ByteBuffer indexBuffer = ByteBuffer.allocate(4);
            indexBuffer.order(ByteOrder.LITTLE_ENDIAN);
            indexBuffer.put(indexBytes);
            ((Buffer) indexBuffer).flip();
            index = indexBuffer.getInt();
        } else {
            index = raf.readInt();
        }
        chunk.index = index;
        // A length of 0 or less reads no payload and leaves data null.
        if (length > 0) {
            byte[] data = new byte[length];
            raf.readFully(data);
            chunk.data = data;
        }
        byte[] tagBytes = new byte[4];
        raf.readFully(tagBytes);
        // The tag is kept as hex text and is not checked here.
        chunk.tag = CryptoUtils.toHex(tagBytes);
        return chunk;
    }

    /**
     * Holds one chunk as read; readChunk treats type 0 as the header and -1 as the end of the
     * chunk list.
     */
    public static final class WfChunk {
        public byte[] data;
        String tag;
        int index;
        int type;
    }
}
