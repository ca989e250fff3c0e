/*
 * Runs a MediaCodec in asynchronous mode and turns its callbacks into CodecCallback calls,
 * wrapping every codec failure in a LoadException. configure must come first: it registers this
 * object as the codec's callback on the handler's looper, so later events arrive on that thread.
 * After release, the released flag drops late codec events. removeCallbacksAndMessages cancels
 * pending input retries.
 */
package media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.nio.ByteBuffer;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import media.cache.loader.Chunk;

/**
 * Runs a MediaCodec with its callbacks on the given looper. An input buffer the callback cannot
 * fill yet is offered again after RETRY_MS; codec failures go to the callback's onError.
 */
public final class CodecWrapperImpl extends MediaCodec.Callback implements CodecWrapper {
    public static final long RETRY_MS = 10L;

    public final MediaCodec codec;
    public final CodecCallback callback;
    public final Handler handler;
    public boolean released;

    public CodecWrapperImpl(MediaCodec codec, CodecCallback callback, Looper looper) {
        this.codec = codec;
        this.callback = callback;
        this.handler = new Handler(looper);
    }

    @Override
    public final void configure(MediaFormat format, Surface surface) {
        try {
            // setCallback has to precede configure for the codec to work asynchronously; events
            // then run on the handler's looper.
            codec.setCallback(this, handler);
            codec.configure(format, surface, null, 0);
            codec.start();
        } catch (RuntimeException e) {
            // A failure during setup is reported as CODEC_CREATION_ERROR, unlike later failures,
            // which use CODEC_INPUT_OUTPUT_ERROR.
            callback.onError(new LoadException(ErrorCode.CODEC_CREATION_ERROR, null, e, null));
        }
    }

    @Override
    public final void queueInputBuffer(CodecInputBuffer buffer, Chunk chunk, int offset) {
        // The chunk's own flags are kept and end of stream is ORed in, so the codec sees both.
        int flags = chunk.flags;
        if (chunk.endOfStream) {
            flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        }
        try {
            codec.queueInputBuffer(buffer.index, offset, chunk.length, chunk.timeUs, flags);
        } catch (RuntimeException e) {
            callback.onError(new LoadException(ErrorCode.CODEC_INPUT_OUTPUT_ERROR, null, e, null));
        }
    }

    @Override
    public final ByteBuffer getOutputBuffer(int index) {
        return codec.getOutputBuffer(index);
    }

    @Override
    public final void releaseOutputBuffer(CodecBuffer buffer, boolean render) {
        codec.releaseOutputBuffer(buffer.index, render);
    }

    @Override
    public final void release() {
        released = true;
        // Drops queued input retries so none asks a released codec for a buffer.
        handler.removeCallbacksAndMessages(null);
        codec.release();
    }

    @Override
    public final void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
        if (released) {
            return;
        }
        final CodecInputBuffer buffer = new CodecInputBuffer(index, mediaCodec.getInputBuffer(index));
        // A refused buffer is not lost: it stays with this wrapper and is offered again.
        if (!callback.onInputBuffer(this, buffer)) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The retry looks the buffer up again by index and offers it anew. This
                    // repeats every RETRY_MS until the callback accepts it or released is set.
                    onInputBufferAvailable(codec, buffer.index);
                }
            }, RETRY_MS);
        }
    }

    @Override
    public final void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
        if (!released) {
            callback.onOutputBuffer(this, new CodecBuffer(index, info));
        }
    }

    @Override
    public final void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
        if (!released) {
            callback.onError(new LoadException(ErrorCode.CODEC_INPUT_OUTPUT_ERROR, null, e, null));
        }
    }

    @Override
    public final void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat format) {
        if (!released) {
            callback.onOutputFormatChanged(this, format);
        }
    }
}
