package media.codec;

import android.media.MediaCodec;

/**
 * A decoded output buffer of a codec, with its presentation time and flags.
 */
public final class CodecBuffer {
    public final int index;
    public final MediaCodec.BufferInfo info;

    public CodecBuffer(int index, MediaCodec.BufferInfo info) {
        this.index = index;
        this.info = info;
    }

    public final long timeUs() {
        return info.presentationTimeUs;
    }

    public final boolean isEndOfStream() {
        return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }
}
