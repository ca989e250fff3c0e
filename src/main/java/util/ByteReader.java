package util;

import java.util.Arrays;

import common.Result;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

/**
 * The bytes of a resource loaded so far, kept from its head: limit is the count loaded and
 * position the read cursor; both are offsets in the resource. Reads are big-endian.
 */
public final class ByteReader {
    public byte[] data = new byte[65536];
    public int limit;
    public int position;

    /** Appends size bytes of src from offset; they must continue the resource at limit. */
    public final Result readRange(byte[] src, int offset, int size, int resourceOffset) {
        if (resourceOffset != limit) {
            return Result.failure(new LoadException(ErrorCode.LOADER_INVALID_DATA_SIZE,
                    String.format("readRange: resourceOffset %d, loaded %d", resourceOffset, limit)));
        }
        if (limit + size > data.length) {
            data = Arrays.copyOf(data, Math.max(limit + size, data.length * 2));
        }
        System.arraycopy(src, offset, data, limit, size);
        limit += size;
        return Result.success(null);
    }

    public final int readInt() {
        int value = ((data[position] & 0xff) << 24) | ((data[position + 1] & 0xff) << 16)
                | ((data[position + 2] & 0xff) << 8) | (data[position + 3] & 0xff);
        position += 4;
        return value;
    }

    public final long readLong() {
        long high = readInt();
        return (high << 32) | (readInt() & 0xffffffffL);
    }

    public final void read(byte[] out) {
        System.arraycopy(data, position, out, 0, out.length);
        position += out.length;
    }

    public final void seek(int position) {
        this.position = position;
    }
}
