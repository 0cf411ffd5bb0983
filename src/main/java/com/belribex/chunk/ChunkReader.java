/*
 * Parses a chunked binary container from a file path or an app asset. The container holds an
 * 8-byte signature, one byte for byte order (0 means little-endian), a 2-byte field, and then a
 * header chunk whose data is a table of 12-byte marks, each giving a type, id and offset. Each
 * mark is offered to the listener's onChunkMark. When the listener accepts it, the chunk at that
 * offset is read and passed to onChunk, and a true return ends the scan. The reader then moves
 * past the last mark's chunk and requires an end chunk of type -1 before calling onFinish, while
 * structural problems go to onError. Files are read by seeking; streams track their position and
 * can only skip forward.
 */
package com.belribex.chunk;

import android.content.Context;

import com.belribex.commons.util.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class ChunkReader {
    static void parse(Context context, String src, ChunkListener chunkListener) throws IOException {
        if (src.startsWith("file://") || src.startsWith("/")) {
            parseFile(src, chunkListener);
        } else {
            InputStream stream = context.getAssets().open(src);
            try {
                parseStream(stream, chunkListener);
            } finally {
                closeQuietly(stream);
            }
        }
    }

    private static void parseFile(String src, ChunkListener chunkListener) throws IOException {
        RandomAccessFile file = new RandomAccessFile(new File(src), "r");
        try {
        byte[] headerBytes = new byte[8];
        file.readFully(headerBytes);
        if ("808057460d0a1a0a".equals(CryptoUtils.toHex(headerBytes))) {
            // The byte after the signature selects the byte order for every multi-byte field after
            // it: 0 means little-endian, and any other value means big-endian.
            boolean littleEndian = file.read() == 0;
            if (littleEndian) {
                // Consumes the 2-byte field in the chosen byte order, so the header chunk starts
                // at byte 11.
                byte[] dataLenBytes = new byte[2];
                file.readFully(dataLenBytes);
                readShort(dataLenBytes, true);
            } else {
                file.readUnsignedShort();
            }
            Chunk headerChunk = readChunk(file, littleEndian);
            // Type 0 is reserved for the header chunk, which must come first.
            if (headerChunk.type == 0) {
                List<ChunkMark> chunkMarks = parseChunkMarks(headerChunk.data, littleEndian);
                int markCount = chunkMarks.size();
                int i;
                for (i = 0; i < markCount; i++) {
                    ChunkMark chunkMark = chunkMarks.get(i);
                    // A mark of type -1 ends the table early, so marks after it are never offered.
                    if (chunkMark.type == -1) {
                        break;
                    }
                    if (chunkListener.onChunkMark(chunkMark)) {
                        // Mark offsets are absolute file positions, so on a file the marks can be
                        // visited in any order.
                        file.seek((long) chunkMark.offset);
                        Chunk chunk = readChunk(file, littleEndian);
                        try {
                            int chunkType = chunk.type;
                            // Data chunks may not use the header type 0 or the end type -1; either
                            // one is reported through onError, and parsing stops without calling
                            // onFinish.
                            if (chunkType == 0) {
                                throw new IOException("Data chunk type can not be header chunk type: 0x0");
                            }
                            if (chunkType == -1) {
                                throw new IOException("Data chunk type can not be end chunk type: 0xffffffff");
                            }
                        } catch (Exception e) {
                            chunkListener.onError(e);
                            closeQuietly(file);
                            return;
                        }
                        // A true return from onChunk means the listener needs no more chunks.
                        if (chunkListener.onChunk(chunk)) {
                            break;
                        }
                    }
                }
                // This runs unless the scan stopped at the last mark. It jumps past the
                // chunk named by the last mark so the end chunk can be read next. When the scan
                // stopped at the last mark, the end chunk is read from the current position instead.
                if (chunkMarks.size() > 0 && i != markCount - 1) {
                    // Reads only the 4-byte length field at the last mark's offset, which is
                    // needed to compute how far to jump.
                    file.seek((long) chunkMarks.get(chunkMarks.size() - 1).offset);
                    int dataLength;
                    if (littleEndian) {
                        byte[] dataLengthBytes = new byte[4];
                        file.readFully(dataLengthBytes);
                        dataLength = readInt(dataLengthBytes, true);
                    } else {
                        dataLength = file.readInt();
                    }
                    // A chunk takes 16 + length bytes: a 12-byte head, the data, and a 4-byte
                    // checksum. For example, offset 200 with length 50 seeks to 266.
                    file.seek((long) (chunkMarks.get(chunkMarks.size() - 1).offset + 12 + dataLength + 4));
                }
                if (readChunk(file, littleEndian).type != -1) {
                    chunkListener.onError(new IOException("Chunk file last chunk is not a end chunk"));
                    closeQuietly(file);
                    return;
                }
                closeQuietly(file);
                chunkListener.onFinish();
                return;
            }
            chunkListener.onError(new IOException("Chunk file first chunk is not a header chunk"));
            closeQuietly(file);
            return;
        }
        chunkListener.onError(new IOException("Not a chunk file."));
        closeQuietly(file);
        } finally {
            closeQuietly(file);
        }
    }

    private static void parseStream(InputStream src, ChunkListener chunkListener) throws IOException {
        // Mirrors parseFile for non-seekable input, so every move is a forward skip measured from
        // a tracked position.
        if ("808057460d0a1a0a".equals(CryptoUtils.toHex(readBytes(src, 8)))) {
            boolean littleEndian;
            if (readBytes(src, 1)[0] == (byte) 0) {
                littleEndian = true;
            } else {
                littleEndian = false;
            }
            readShort(readBytes(src, 2), littleEndian);
            Chunk headerChunk = readChunk(src, littleEndian);
            if (headerChunk.type == 0) {
                List<ChunkMark> chunkMarks = parseChunkMarks(headerChunk.data, littleEndian);
                // The position just after the header chunk is 11 prefix bytes plus 16 + the header
                // data length. For example, 3 marks give 36 data bytes and a position of 63.
                int position = 16 + (headerChunk.data == null ? 0 : headerChunk.data.length) + 11;
                int markCount = chunkMarks.size();
                int i;
                for (i = 0; i < markCount; i++) {
                    ChunkMark chunkMark = chunkMarks.get(i);
                    if (chunkMark.type == -1) {
                        break;
                    }
                    if (chunkListener.onChunkMark(chunkMark)) {
                        // Streams cannot go back, so mark offsets must increase; a skip of zero or
                        // fewer bytes does nothing, and the chunk is then read from the current
                        // position.
                        skipFully(src, (long) (chunkMark.offset - position));
                        Chunk chunk = readChunk(src, littleEndian);
                        // The position moves to the end of the chunk just read, which is its
                        // offset plus 16 plus its data length.
                        position = chunkMark.offset + ((chunk.data == null ? 0 : chunk.data.length) + 16);
                        try {
                            int chunkType = chunk.type;
                            if (chunkType == 0) {
                                throw new IOException("Data chunk type can not be header chunk type: 0x0");
                            }
                            if (chunkType == -1) {
                                throw new IOException("Data chunk type can not be end chunk type: 0xffffffff");
                            }
                        } catch (Exception e) {
                            chunkListener.onError(e);
                            closeQuietly(src);
                            return;
                        }
                        if (chunkListener.onChunk(chunk)) {
                            break;
                        }
                    }
                }
                // A skip is needed only when the last mark's chunk has not been consumed: either
                // the scan stopped before the last mark, or it ran through every mark without
                // reading the last one, which shows as the position not being past its offset.
                if (chunkMarks.size() > 0 && (i < markCount - 1 || (i == markCount && position <= chunkMarks.get(chunkMarks.size() - 1).offset))) {
                    skipFully(src, (long) (chunkMarks.get(chunkMarks.size() - 1).offset - position));
                    // After the 4-byte length is read, 8 + length + 4 bytes remain in the chunk.
                    // For example, length 100 reads 4 bytes and skips 112.
                    skipFully(src, (long) (8 + readInt(readBytes(src, 4), littleEndian) + 4));
                }
                if (readChunk(src, littleEndian).type != -1) {
                    chunkListener.onError(new IOException("Chunk file last chunk is not a end chunk"));
                    closeQuietly(src);
                    return;
                }
                closeQuietly(src);
                chunkListener.onFinish();
                return;
            }
            chunkListener.onError(new IOException("Chunk file first chunk is not a header chunk"));
            closeQuietly(src);
            return;
        }
        chunkListener.onError(new IOException("Not a chunk file."));
        closeQuietly(src);
    }

    private static Chunk readChunk(RandomAccessFile file, boolean littleEndian) throws IOException {
        int dataLength;
        int type;
        int id;
        Chunk chunk = new Chunk();
        if (littleEndian) {
            byte[] dataLengthBytes = new byte[4];
            file.readFully(dataLengthBytes);
            dataLength = readInt(dataLengthBytes, true);
        } else {
            dataLength = file.readInt();
        }
        if (littleEndian) {
            byte[] typeBytes = new byte[4];
            file.readFully(typeBytes);
            type = readInt(typeBytes, true);
        } else {
            type = file.readInt();
        }
        chunk.type = type;
        if (littleEndian) {
            byte[] idBytes = new byte[4];
            file.readFully(idBytes);
            id = readInt(idBytes, true);
        } else {
            id = file.readInt();
        }
        chunk.id = id;
        if (dataLength > 0) {
            // Rejects a length larger than the bytes left in the file before allocating the data
            // array; a length of zero or less leaves data null.
            if (dataLength > file.length() - file.getFilePointer()) {
                throw new EOFException("Chunk data length exceeds file size: " + dataLength);
            }
            byte[] data = new byte[dataLength];
            file.readFully(data);
            chunk.data = data;
        }
        byte[] crc32Bytes = new byte[4];
        file.readFully(crc32Bytes);
        chunk.crc32 = CryptoUtils.toHex(crc32Bytes);
        return chunk;
    }

    private static Chunk readChunk(InputStream src, boolean littleEndian) throws IOException {
        Chunk chunk = new Chunk();
        int dataLength = readInt(readBytes(src, 4), littleEndian);
        chunk.type = readInt(readBytes(src, 4), littleEndian);
        chunk.id = readInt(readBytes(src, 4), littleEndian);
        if (dataLength > 0) {
            chunk.data = readBytes(src, dataLength);
        }
        // The checksum is kept as a hex string in the chunk.
        chunk.crc32 = CryptoUtils.toHex(readBytes(src, 4));
        return chunk;
    }

    /**
     * The data is split into 12-byte entries of type, id and offset; bytes left over at the end
     * are ignored. For example, 40 bytes give 3 marks, and the last 4 bytes are not used.
     */
    private static List<ChunkMark> parseChunkMarks(byte[] data, boolean littleEndian) {
        List<ChunkMark> chunkMarks = new ArrayList();
        if (data != null) {
            byte[] bytes = new byte[4];
            for (int i = 0; i < data.length / 12; i++) {
                System.arraycopy(data, i * 12, bytes, 0, 4);
                int type = readInt(bytes, littleEndian);
                System.arraycopy(data, (i * 12) + 4, bytes, 0, 4);
                int id = readInt(bytes, littleEndian);
                System.arraycopy(data, (i * 12) + 8, bytes, 0, 4);
                chunkMarks.add(new ChunkMark(type, id, readInt(bytes, littleEndian)));
            }
        }
        return chunkMarks;
    }

    private static int readShort(byte[] data, boolean littleEndian) {
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        buffer.put(data);
        ((Buffer) buffer).flip();
        // The mask turns the signed short into 0 to 65535, so bytes ff ff give 65535 rather than
        // -1.
        return buffer.getShort() & 65535;
    }

    /**
     * Needs at least 4 bytes in the array; the int is read in the requested byte order.
     */
    private static int readInt(byte[] data, boolean littleEndian) {
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        buffer.put(data);
        ((Buffer) buffer).flip();
        return buffer.getInt();
    }

    private static byte[] readBytes(InputStream src, int byteCount) throws IOException {
        for (long skipByteCount = 0; skipByteCount > 0; skipByteCount -= src.skip(skipByteCount)) {
        }
        // A positive byteCount caps the initial capacity at 16384, and a count of zero or less
        // starts at 32.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(byteCount <= 0 ? 32 : Math.min(byteCount, 16384));
        // A count of zero or less reads to the end of the stream.
        if (byteCount <= 0) {
            byte[] buf = new byte[16384];
            while (true) {
                int readed = src.read(buf);
                if (-1 == readed) {
                    break;
                }
                buffer.write(buf, 0, readed);
            }
        } else {
            // Reads in blocks of up to 16384 bytes and shrinks the buffer to the remainder, so the
            // last read never takes more than asked. For example, 20000 bytes use a 16384-byte
            // buffer; if that read fills it, the remaining 3616 get a 3616-byte buffer.
            int bufferSize = byteCount < 16384 ? byteCount : 16384;
            byte[] buf = new byte[bufferSize];
            int read = 0;
            while (true) {
                int readed = src.read(buf);
                // If the stream ends early, fewer bytes than requested are returned, with no error
                // at this point.
                if (-1 == readed) {
                    break;
                }
                buffer.write(buf, 0, readed);
                read += readed;
                if (read == byteCount) {
                    break;
                }
                if (byteCount - read < bufferSize) {
                    buf = new byte[(byteCount - read)];
                }
            }
        }
        flushQuietly(buffer);
        byte[] bytes = buffer.toByteArray();
        closeQuietly(buffer);
        return bytes;
    }

    private static void skipFully(InputStream src, long skipByteCount) throws IOException {
        while (skipByteCount > 0) {
            long skipped = src.skip(skipByteCount);
            // skip may return 0 without reaching the end, so a single read tells a stalled skip
            // apart from end of stream; a successful read counts as one skipped byte.
            if (skipped <= 0) {
                if (src.read() == -1) {
                    throw new EOFException("End of stream reached while skipping");
                }
                skipped = 1;
            }
            skipByteCount -= skipped;
        }
    }

    /**
     * Handles the first argument only; every caller passes exactly one.
     */
    private static void flushQuietly(Flushable... closeables) {
        for (int i = 0; i <= 0; i++) {
            Flushable closeable = closeables[0];
            if (closeable != null) {
                try {
                    closeable.flush();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Handles the first argument only and ignores close errors; every caller passes exactly one.
     */
    private static void closeQuietly(Closeable... closeables) {
        for (int i = 0; i <= 0; i++) {
            Closeable closeable = closeables[0];
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * onChunkMark decides whether a marked chunk is read, and a true return from onChunk ends the
     * scan. Structural errors go to onError, while read failures propagate as IOException.
     */
    public interface ChunkListener {
        boolean onChunk(Chunk chunk);

        boolean onChunkMark(ChunkMark chunkMark);

        void onError(Exception exception);

        void onFinish();
    }

    /**
     * Data stays null when the stored length is zero or less.
     */
    public static final class Chunk {
        String crc32;
        public byte[] data;
        public int id;
        public int type;

        @Override
        public String toString() {
            return "Chunk{type=" + type + ", id=" + id + ", data=" + (data == null ? "null" : Integer.valueOf(data.length)) + ", crc32='" + crc32 + '\'' + '}';
        }
    }

    /**
     * Offset is the absolute byte position of the chunk, counted from the start of the source.
     */
    public static final class ChunkMark {
        final int id;
        final int offset;
        final int type;

        public ChunkMark(int type, int id, int offset) {
            this.type = type;
            this.id = id;
            this.offset = offset;
        }

        @Override
        public String toString() {
            return "ChunkMark{type=" + type + ", id=" + id + ", offset=" + offset + '}';
        }
    }
}
