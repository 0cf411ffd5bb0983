/*
 * Serializes values into a growable ByteBuffer in a tagged binary layout, where each field starts
 * with a head of one or two bytes carrying a type code and a tag, followed by its payload. Integer
 * writers fall through to the narrowest width that holds the value. write() dispatches any
 * supported object to the matching writer, and containers recurse through write() for their
 * elements. Writers call ensureCapacity before putting bytes, so the buffer grows in place.
 */
package com.tencent.bugly.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class JceOutputStream {
    /**
     * Holds the written bytes from index 0 up to position; ensureCapacity may replace it with a
     * larger buffer, so a reference taken earlier can go stale.
     */
    ByteBuffer buffer;
    /**
     * Encoding used by writeString; if the platform lacks it, the default charset is used instead.
     */
    String charset = "GBK";

    public JceOutputStream(int capacity) {
        this.buffer = ByteBuffer.allocate(capacity);
    }

    public JceOutputStream() {
        this(128);
    }

    /**
     * Grows to twice the sum of the old capacity and len, copying bytes up to position; e.g. a
     * full 128-byte buffer with len 3 becomes 262 bytes, and its position lands after the copied
     * bytes so writing continues where it stopped.
     */
    final void ensureCapacity(int len) {
        if (this.buffer.remaining() < len) {
            ByteBuffer buf = ByteBuffer.allocate((this.buffer.capacity() + len) << 1);
            buf.put(this.buffer.array(), 0, this.buffer.position());
            this.buffer = buf;
        }
    }

    // Small tags share one byte with the type; larger tags follow in an extra byte.
    final void writeHead(byte type, int tag) {
        // E.g. type 2 with tag 3 gives 0x32; type 6 with tag 20 gives 0xF6 then 0x14. Tag 15 takes
        // the two-byte form because its one-byte form would match the 0xF0 escape pattern.
        if (tag < 15) {
            this.buffer.put((byte) ((tag << 4) | type));
        } else if (tag < 256) {
            this.buffer.put((byte) (type | 240));
            this.buffer.put((byte) tag);
        } else {
            throw new JceEncodeException("tag is too large: " + tag);
        }
    }

    public final void writeByte(byte b, int tag) {
        // Three bytes cover a two-byte head plus the payload byte.
        ensureCapacity(3);
        // Zero is written as a type-12 head with no payload, so false and 0 each take a single
        // head.
        if (b == (byte) 0) {
            writeHead((byte) 12, tag);
            return;
        }
        writeHead((byte) 0, tag);
        this.buffer.put(b);
    }

    public final void writeShort(short n, int tag) {
        ensureCapacity(4);
        // Values that fit a signed byte fall through to writeByte; e.g. 5 becomes type 0 plus one
        // byte, and 0 becomes a lone type-12 head.
        if (n < -128 || n > 127) {
            writeHead((byte) 1, tag);
            this.buffer.putShort(n);
            return;
        }
        writeByte((byte) n, tag);
    }

    public final void writeInt(int n, int tag) {
        ensureCapacity(6);
        // Narrowing chain: writeLong(300) passes to writeInt, then writeShort, which writes type 1
        // with two bytes because 300 exceeds 127.
        if (n < -32768 || n > 32767) {
            writeHead((byte) 2, tag);
            this.buffer.putInt(n);
            return;
        }
        writeShort((short) n, tag);
    }

    public final void writeLong(long n, int tag) {
        ensureCapacity(10);
        if (n < -2147483648L || n > 2147483647L) {
            writeHead((byte) 3, tag);
            this.buffer.putLong(n);
            return;
        }
        writeInt((int) n, tag);
    }

    public final void writeString(String str, int tag) {
        byte[] bs;
        try {
            bs = str.getBytes(this.charset);
        } catch (UnsupportedEncodingException e) {
            bs = str.getBytes();
        }
        // Ten extra bytes cover the head and the largest length prefix.
        ensureCapacity(bs.length + 10);
        // Up to 255 bytes the length fits one byte under type 6; longer strings use type 7 with a
        // four-byte length.
        if (bs.length > 255) {
            writeHead((byte) 7, tag);
            this.buffer.putInt(bs.length);
            this.buffer.put(bs);
            return;
        }
        writeHead((byte) 6, tag);
        this.buffer.put((byte) bs.length);
        this.buffer.put(bs);
    }

    public final <K, V> void writeMap(Map<K, V> m, int tag) {
        int i = 0;
        ensureCapacity(8);
        // Type 8 is followed by the entry count at tag 0, then each key at tag 0 and each value at
        // tag 1, encoded through write; a null map writes count 0 and no entries.
        writeHead((byte) 8, tag);
        if (m != null) {
            i = m.size();
        }
        writeInt(i, 0);
        if (m != null) {
            for (Map.Entry<K, V> en : m.entrySet()) {
                write(en.getKey(), 0);
                write(en.getValue(), 1);
            }
        }
    }

    public final void writeBytes(byte[] bs, int tag) {
        ensureCapacity(bs.length + 8);
        // Type 13 is followed by a type-0, tag-0 head byte, the length at tag 0, and then the raw
        // bytes.
        writeHead((byte) 13, tag);
        writeHead((byte) 0, 0);
        writeInt(bs.length, 0);
        this.buffer.put(bs);
    }

    public final <T> void writeCollection(Collection<T> list, int tag) {
        int i = 0;
        ensureCapacity(8);
        // Type-9 lists store the element count at tag 0 and then each element at tag 0; a null
        // collection writes an empty list.
        writeHead((byte) 9, tag);
        if (list != null) {
            i = list.size();
        }
        writeInt(i, 0);
        if (list != null) {
            for (T object : list) {
                write((Object) object, 0);
            }
        }
    }

    public final void write(Object obj, int tag) {
        // Branch order matters: a List is taken by writeCollection before the JceStruct and array
        // checks, and the general Collection case is tested last.
        if (obj instanceof Byte) {
            writeByte(((Byte) obj).byteValue(), tag);
        } else if (obj instanceof Boolean) {
            writeByte((byte) (((Boolean) obj).booleanValue() ? 1 : 0), tag);
        } else if (obj instanceof Short) {
            writeShort(((Short) obj).shortValue(), tag);
        } else if (obj instanceof Integer) {
            writeInt(((Integer) obj).intValue(), tag);
        } else if (obj instanceof Long) {
            writeLong(((Long) obj).longValue(), tag);
        } else if (obj instanceof Float) {
            float floatValue = ((Float) obj).floatValue();
            ensureCapacity(6);
            writeHead((byte) 4, tag);
            this.buffer.putFloat(floatValue);
        } else if (obj instanceof Double) {
            double doubleValue = ((Double) obj).doubleValue();
            ensureCapacity(10);
            writeHead((byte) 5, tag);
            this.buffer.putDouble(doubleValue);
        } else if (obj instanceof String) {
            writeString((String) obj, tag);
        } else if (obj instanceof Map) {
            writeMap((Map) obj, tag);
        } else if (obj instanceof List) {
            writeCollection((List) obj, tag);
        } else if (obj instanceof JceStruct) {
            JceStruct o = (JceStruct) obj;
            // Structs are framed by a type-10 head and a type-11 end head, and the struct's
            // writeTo writes its own fields into this stream between them.
            ensureCapacity(2);
            writeHead((byte) 10, tag);
            o.writeTo(this);
            ensureCapacity(2);
            writeHead((byte) 11, 0);
        } else if (obj instanceof byte[]) {
            writeBytes((byte[]) obj, tag);
        } else if (obj instanceof boolean[]) {
            // Primitive arrays use the same type-9 list layout as collections, with one element
            // per tag-0 field.
            boolean[] bools = (boolean[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, tag);
            writeInt(bools.length, 0);
            for (boolean flag : bools) {
                writeByte(flag ? (byte) 1 : (byte) 0, 0);
            }
        } else if (obj instanceof short[]) {
            short[] shorts = (short[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, tag);
            writeInt(shorts.length, 0);
            for (short shortValue : shorts) {
                writeShort(shortValue, 0);
            }
        } else if (obj instanceof int[]) {
            int[] ints = (int[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, tag);
            writeInt(ints.length, 0);
            for (int intValue : ints) {
                writeInt(intValue, 0);
            }
        } else if (obj instanceof long[]) {
            long[] longs = (long[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, tag);
            writeInt(longs.length, 0);
            for (long longValue : longs) {
                writeLong(longValue, 0);
            }
        } else if (obj instanceof float[]) {
            float[] floats = (float[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, tag);
            writeInt(floats.length, 0);
            for (float floatValue : floats) {
                // Floats and doubles have no narrowing, so each element gets its own head and a
                // fixed-width payload.
                ensureCapacity(6);
                writeHead((byte) 4, 0);
                this.buffer.putFloat(floatValue);
            }
        } else if (obj instanceof double[]) {
            double[] doubles = (double[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, tag);
            writeInt(doubles.length, 0);
            for (double doubleValue : doubles) {
                ensureCapacity(10);
                writeHead((byte) 5, 0);
                this.buffer.putDouble(doubleValue);
            }
        } else if (obj.getClass().isArray()) {
            // Other arrays are cast to Object[], and each element is written recursively at tag 0.
            Object[] objects = (Object[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, tag);
            writeInt(objects.length, 0);
            for (Object item : objects) {
                write(item, 0);
            }
        } else if (obj instanceof Collection) {
            writeCollection((Collection) obj, tag);
        } else {
            // Unsupported types abort encoding; bytes already written for enclosing containers
            // stay in the buffer.
            throw new JceEncodeException("write object error: unsupport type. " + obj.getClass());
        }
    }
}
