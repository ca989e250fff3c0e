package media.codec;

import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

import evrivik.session.LoadException;
import media.cache.loader.Chunk;

/**
 * A MediaCodec run in asynchronous mode; its events reach the CodecCallback on the given looper.
 */
public interface CodecWrapper {
    /** Configures and starts the codec. */
    void configure(MediaFormat format, Surface surface);

    /** Queues the chunk, already copied to the start of the input buffer from the given offset. */
    void queueInputBuffer(CodecInputBuffer buffer, Chunk chunk, int offset);

    ByteBuffer getOutputBuffer(int index);

    void releaseOutputBuffer(CodecBuffer buffer, boolean render);

    void release();

    interface CodecCallback {
        void onError(LoadException error);

        void onOutputFormatChanged(CodecWrapper codec, MediaFormat format);

        /** False when there is no input to give yet; the buffer is offered again later. */
        boolean onInputBuffer(CodecWrapper codec, CodecInputBuffer buffer);

        void onOutputBuffer(CodecWrapper codec, CodecBuffer buffer);
    }
}
