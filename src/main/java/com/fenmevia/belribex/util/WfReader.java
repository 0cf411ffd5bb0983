package com.fenmevia.belribex.util;

import android.content.Context;
import android.net.Uri;

import com.belribex.commons.util.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class WfReader {

    /**
     * A flag byte equal to this selects little-endian. Any other value means big-endian.
     */
    private static final byte BYTE_PROTO_LITTLE_ENDIAN = 0x00;

    /**
     * One chunk as read: type and id come from its fixed fields, data is set only when the stored
     * size is positive (otherwise it stays null), and tag is the hex of the 4 bytes that follow
     * the data.
     */
    public static final class WfChunk {
        int type;
        int id;
        byte[] data;
        String tag;
    }

    /**
     * Reads the chunk with the given type and id from a WF file or an asset.
     * 
     * @return the decrypted chunk, or null if the end chunk comes first
     * @throws IOException for unreadable/improperly-formatted files
     */
    public static WfChunk loadChunk(Context context, String path, int type, int id)
            throws IOException {
        if (path.startsWith("file://") || path.startsWith("/")) {
            return loadChunkFromFile(path.startsWith("file://") ? Uri.parse(path).getPath() : path, type, id);
        }
        InputStream is = context.getAssets().open(path);
        return readMatchingChunk(is, type, id);
    }
    
	/**
	 * 지정된 path의 wf 파일을 읽어들입니다.
	 */
	private static WfChunk loadChunkFromFile(String filePath, int type, int id) throws IOException {
		System.currentTimeMillis();
		WfChunk returnChunk = null;
		List<WfChunk> chunkList = new ArrayList<WfChunk>();
		File file = new File(filePath);
		RandomAccessFile rfile = new RandomAccessFile(file, "");
		
        // Read and verify the header bytes
		byte[] wfHeader = new byte[8];
		rfile.readFully(wfHeader);
        String wfHeaderHex = CryptoUtils.toHex(wfHeader);
        if (!"".equals(wfHeaderHex)) {
            throw new IOException("Not a WF file.");
        }

        // Read the endianness & version
        boolean isLittleEndian = rfile.read() == BYTE_PROTO_LITTLE_ENDIAN;
		// RandomAccessFile reads only big-endian, so little-endian version bytes are decoded by
		// hand. The version value is discarded in both branches.
		if (isLittleEndian) {
			byte[] versionLength = new byte[2];
			rfile.readFully(versionLength);
            bytesToShort(versionLength, isLittleEndian);
		} else {
            rfile.readUnsignedShort();
		}
		
        // First chunk should be a header
        WfChunk chunk = readChunkHeader(rfile, isLittleEndian);
		if (chunk.type != 0) {
			throw new IOException("WF file first chunk is not a header");
		}
		
		// Each pass reads one whole chunk, data included, so chunks that do not match are skipped
		// by reading through them. A type of -1 marks the end of the chunks; reaching it without a
		// match returns null.
		while (true) {
            chunk = readChunkHeader(rfile, isLittleEndian);
			if (chunk.type == -1) {
				rfile.close();
				return null;
			}
			if (chunk.type == 0x0) {
				throw new IOException("Data chunk type can not be header chunk type: 0x0");
			}
			if (chunk.type == 0xFFFFFFFF) {
				throw new IOException("Data chunk type can not be end chunk type: 0xffffffff");
			}
			
			// Matching divides the stored type by 100. For example, stored type 503 matches
			// requested type 5 and is then decrypted with scheme 3.
			if (chunk.type/100 == type && chunk.id == id) {
				chunkList.add(chunk);
				returnChunk = chunk;
				break;
			}
		}
		
		// The list holds only the matched chunk. decryptChunks replaces its data field, so
		// returnChunk carries the decoded bytes.
		decryptChunks(chunkList);
		rfile.close();
		System.currentTimeMillis();
        return returnChunk;
	}


	/**
	 * chunk를 암호화해제 합니다.
	 * 
     * @param chunks 암호화 해제할 청크 리스트 (INOUT parameter)
	 */
	private static void decryptChunks(List<WfChunk> chunks) {
        // Each case splits data into a leading block named keyMac and the rest, then replaces data
        // with the decoded rest. A type%100 with no case leaves data unchanged. Data shorter than
        // the leading block, or null data, throws a runtime exception.
        for (WfChunk chunk : chunks) {
			switch (chunk.type % 100) {
            // Scheme 2 takes a 16-byte block. With 40 data bytes, the first 16 and the remaining
            // 24 go to xorInPlace, and the 24-byte buffer becomes data.
            case 2: {
                byte[] keyMac = new byte[16];
                System.arraycopy(chunk.data, 0, keyMac, 0, keyMac.length);
                byte[] buffer = new byte[chunk.data.length - keyMac.length];
                System.arraycopy(chunk.data, keyMac.length, buffer, 0, buffer.length);
                CryptoUtils.xorInPlace(keyMac, buffer);
                chunk.data = buffer;
                break;
            }
            // Scheme 3 takes an 8-byte block and passes it with the rest to desCrypt, using a key
            // from pbkdf2Key with size argument 64.
            case 3: {
                byte[] keyMac = new byte[8];
                System.arraycopy(chunk.data, 0, keyMac, 0, keyMac.length);
                byte[] buffer = new byte[chunk.data.length - keyMac.length];
                System.arraycopy(chunk.data, keyMac.length, buffer, 0, buffer.length);
                chunk.data = CryptoUtils.desCrypt(
                        CryptoUtils.pbkdf2Key(new String(new byte[]{}),
                                CryptoUtils.hexToBytes(new String(new byte[]{})), 64),
                        keyMac, buffer);
                break;
            }
            // Scheme 4 also takes an 8-byte block, but calls tripleDesCrypt with a key of size
            // argument 192.
            case 4: {
                byte[] keyMac = new byte[8];
                System.arraycopy(chunk.data, 0, keyMac, 0, keyMac.length);
                byte[] buffer = new byte[chunk.data.length - keyMac.length];
                System.arraycopy(chunk.data, keyMac.length, buffer, 0, buffer.length);
                chunk.data = CryptoUtils.tripleDesCrypt(
                        CryptoUtils.pbkdf2Key(new String(new byte[]{}),
                                CryptoUtils.hexToBytes(new String(new byte[]{})), 192),
                        keyMac, buffer);
                break;
            }
            // Scheme 5 takes a 16-byte block and calls aesCrypt with false as its first argument
            // and a key of size argument 128.
            case 5: {
                byte[] keyMac = new byte[16];
                System.arraycopy(chunk.data, 0, keyMac, 0, keyMac.length);
                byte[] buffer = new byte[chunk.data.length - keyMac.length];
                System.arraycopy(chunk.data, keyMac.length, buffer, 0, buffer.length);
                chunk.data = CryptoUtils.aesCrypt(
                        false,
                        CryptoUtils.pbkdf2Key(new String(new byte[]{}),
                                CryptoUtils.hexToBytes(new String(new byte[]{})), 128),
                        keyMac, buffer);
                break;
            }
		    }
		}
    }


    /**
     * WF Chunk 읽어들입니다.
     *
     */
    private static WfChunk readMatchingChunk(InputStream is, int type, int id) throws IOException {
        System.currentTimeMillis();
        List<WfChunk> chunkList = new ArrayList<WfChunk>();
        
        // Read and verify the header bytes
        String wfHeaderHex = CryptoUtils.toHex(readBytes(is, 8));
        if (!"".equals(wfHeaderHex)) {
            throw new IOException("Not a WF file.");
        }
        
        // Read the endianness & version
        boolean isLittleEndian = readBytes(is, 1)[0] == BYTE_PROTO_LITTLE_ENDIAN;
        // The version is read and discarded so that the stream is positioned at the first chunk.
        bytesToShort(readBytes(is, 2), isLittleEndian);
        
        // First chunk should be a header
        WfChunk chunk = readChunkHeader(is, isLittleEndian);
        if (chunk.type != 0) {
            throw new IOException("WF file first chunk is not a header");
        }
        
        // Same scan as the file-based reader. Here the returned value is the loop variable itself,
        // which holds the matched chunk after the break.
        while (true) {
            chunk = readChunkHeader(is, isLittleEndian);
            if (chunk.type == -1) {
                is.close();
                return null;
            }
            if (chunk.type == 0x0) {
                throw new IOException("Data chunk type can not be header chunk type: 0x0");
            }
            if (chunk.type == 0xFFFFFFFF) {
                throw new IOException("Data chunk type can not be end chunk type: 0xffffffff");
            }
            
            if (chunk.type/100 == type && chunk.id == id) {
                chunkList.add(chunk);
                break;
            }
        }
        
        decryptChunks(chunkList);
        is.close();
        
        return chunk;
    }
    
    /**
     * Reads one chunk: data size, type, id, data and a 4-byte tag.
     */
    private static WfChunk readChunkHeader(RandomAccessFile rfile, boolean isLittleEndian) throws IOException {
        // The field order is size, type, id, data, tag. The size is read first but used only after
        // type and id.
        WfChunk chunk = new WfChunk();
        
        int dataSize;
        if (isLittleEndian) {
            byte[] dataSizeBytes = new byte[4];
            rfile.readFully(dataSizeBytes);
            dataSize = bytesToInt(dataSizeBytes, isLittleEndian);
        } else {
            // readInt is always big-endian, so only the big-endian branch can use it directly.
            dataSize = rfile.readInt();
        }
        
        if (isLittleEndian) {
            byte[] typeBytes = new byte[4];
            rfile.readFully(typeBytes);
            chunk.type = bytesToInt(typeBytes, isLittleEndian);
        } else {
            chunk.type = rfile.readInt();
        }
        
        if (isLittleEndian) {
            byte[] idBytes = new byte[4];
            rfile.readFully(idBytes);
            chunk.id = bytesToInt(idBytes, isLittleEndian);
        } else {
            chunk.id = rfile.readInt();
        }
        
        // A size of zero or less reads no data bytes, and the 4-byte tag follows immediately.
        if (dataSize > 0) {
            byte[] buffer = new byte[dataSize];
            rfile.readFully(buffer);
            chunk.data = buffer;
        }
        
        byte[] tagBytes = new byte[4];
        rfile.readFully(tagBytes);
        
        chunk.tag = CryptoUtils.toHex(tagBytes);
        return chunk;
    }


    /**
     * Reads one chunk: data size, type, id, data and a 4-byte tag.
     */
    private static WfChunk readChunkHeader(InputStream is, boolean isLittleEndian)
            throws IOException {
        WfChunk chunk = new WfChunk();
        
        // If the stream ends early, readBytes returns fewer than 4 bytes and bytesToInt then
        // throws BufferUnderflowException.
        int dataSize = bytesToInt(readBytes(is, 4), isLittleEndian);
        chunk.type = bytesToInt(readBytes(is, 4), isLittleEndian);
        chunk.id = bytesToInt(readBytes(is, 4), isLittleEndian);
        
        if (dataSize > 0) {
            chunk.data = readBytes(is, dataSize);
        }
        chunk.tag = CryptoUtils.toHex(readBytes(is, 4));
        return chunk;
    }


    /**
     * Converts the bytes to an unsigned short in the given byte order.
     */
    private static int bytesToShort(byte[] data, boolean littleEndian) throws IOException {
        // For example, bytes {0x34, 0x12} give 0x1234 little-endian and 0x3412 big-endian. The
        // mask turns 0xFFFF into 65535 instead of -1.
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        int value;
        if (littleEndian) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        } else {
            buffer.order(ByteOrder.BIG_ENDIAN);
        }
        
        buffer.put(data);
        buffer.flip();
        value = buffer.getShort();
        
        return value&0xffff;
    }


    /**
     * Converts the bytes to an int in the given byte order.
     */
    private static int bytesToInt(byte[] data, boolean littleEndian) throws IOException {
        // Needs at least 4 bytes. Bytes after the first 4 are ignored.
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        int value;
        if (littleEndian) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        } else {
            buffer.order(ByteOrder.BIG_ENDIAN);
        }
        
        buffer.put(data);
        buffer.flip();
        value = buffer.getInt();
        
        return value;
    }


    /**
     * Reads bytesToRead bytes, or the whole stream if bytesToRead is not positive.
     */
    private static byte[] readBytes(InputStream is, int bytesToRead) throws IOException {
        long skip = 0;
        while (skip > 0) {
            skip -= is.skip(skip);
        }
        
        ByteArrayOutputStream os = new ByteArrayOutputStream(bytesToRead > 0 ? bytesToRead : 32);
        
        if (bytesToRead <= 0) {
            byte[] buf = new byte[16384];
            int len = -1;
            
            while((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } else {
            // Reads in blocks of at most 16384 bytes and shrinks the buffer for the last block so
            // no read goes past bytesToRead. For example, 20000 gives a read of up to 16384 bytes
            // and then reads of at most 3616.
            int bufLen = bytesToRead < 16384 ? bytesToRead : 16384;
            byte[] buf = new byte[bufLen];
            int totalLen = 0;
            int len = -1;
            
            while((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                totalLen += len;
                
                // Stopping at exactly bytesToRead leaves the stream at the next field. If the
                // stream ends first, the returned array is shorter.
                if (totalLen == bytesToRead) {
                    break;
                }
                
                if (bytesToRead - totalLen < bufLen) {
                    bufLen = bytesToRead - totalLen;
                    buf = new byte[bufLen];
                }
            }
        }

        flushQuietly(os);
        byte[] responseBody = os.toByteArray();
        closeQuietly(os);
        
        return responseBody;
    }

    /**
     * Flushes the first flushable, ignoring errors.
     */
    private static void flushQuietly(Flushable... flushables) {
        for (int i = 0; i <= 0; i++) {
            Flushable flushable = flushables[0];
            if (flushable != null) {
                try {
                    flushable.flush();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Closes the first closeable, ignoring errors.
     */
    private static void closeQuietly(Closeable... closeables) {
        for (int i = 0; i <= 0; i++) {
            Closeable closeable = closeables[0];
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
}
