package media.codec;

import java.nio.ByteBuffer;

/**
 * A codec input buffer that is free to be filled.
 */
public final class CodecInputBuffer {
    public final int index;
    public final ByteBuffer buffer;

    public CodecInputBuffer(int index, ByteBuffer buffer) {
        this.index = index;
        this.buffer = buffer;
    }
}
