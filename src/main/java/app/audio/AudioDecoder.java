package app.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import media.cache.loader.Chunk;
import media.codec.CodecBuffer;
import media.codec.CodecInputBuffer;
import media.codec.CodecWrapper;
import media.codec.CodecWrapperImpl;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import player.MoviePlayer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * Feeds queued chunks to a MediaCodec and forwards decoded PCM to an AudioRenderer. Outputs at or
 * past limitUs are held in pendingInputs until update raises the limit.
 */
public final class AudioDecoder
	implements CodecWrapper.CodecCallback, DecoderSink {

	public final Looper looper;

	public final DecoderHost host;

	/* outputs held back until playback reaches them */
	public final ArrayDeque<PendingSample> pendingInputs;

	public AudioRenderer renderer;

	public CodecWrapper codec;

	public MediaFormat format;

	/* 1 idle, 2 preloading, 3 first output seen, 4 draining, 5 failed, 6 released after failure */
	public int state;

	public long limitUs;

	public AudioDecoder(MediaFormat fFormat, Looper b, PlaybackController e) {

		renderer = null;
		codec = null;

		format = fFormat;
		state = 1;

		looper = b;
		host = e;

		pendingInputs = new ArrayDeque<>();
	}

	/**
	 * Reports only the first failure; states 5 and 6 swallow later errors.
	 */
	@Override
	public final void onError(LoadException f) {
		switch (state) {
			case 5:
			case 6: return;
		}
		state = 5;
		((MoviePlayer) ((PlaybackController) host).sink).reportError(
			new LoadException(ErrorCode.CODEC_INPUT_OUTPUT_ERROR, null, null, f));
	}

	@Override
	public final void onOutputFormatChanged(CodecWrapper b, MediaFormat fFormat) {

		switch (state) {
			case 1:
			case 5:
			case 6: return;
		}

		// Ignores callbacks from a codec that has already been replaced or released.
		if (codec != b) {
			return;
		}

		// A format change must stay ordered behind held outputs, so it is queued whenever anything
		// is still pending.
		if (pendingInputs.isEmpty()) {
			AudioRenderer renderer = this.renderer;
			renderer.handler.post(new TrackStarter(renderer, fFormat));
		} else {
			pendingInputs.addLast(
				new PendingSample(
					2, null, fFormat));
		}
	}

	@Override
	public final boolean onInputBuffer(CodecWrapper b, CodecInputBuffer m) {

		switch (state) {
			case 1:
			case 5:
			case 6: return false;
		}

		if (codec != b) {
			return false;
		}

		Chunk f = ((PlaybackController) host).source.audioQueue.dequeueSample();

		if (null == f) {
			return false;
		}

		// The chunk is copied into the codec's input buffer, which is rewound both before and
		// after the copy.
		ByteBuffer g = m.buffer;
		((Buffer) g).rewind(); g.put(f.data, f.position, f.length); ((Buffer) g).rewind();

		codec.queueInputBuffer(m, f, f.position);
		return true;
	}

	@Override
	public final void onOutputBuffer(CodecWrapper b, CodecBuffer m) {

		switch (state) {
			case 1:
			case 5:
			case 6: return;
		}

		if (codec != b) {
			return;
		}

		if (m.isEndOfStream()) {
			return;
		}

		// The first output seen while preloading moves to state 3 and triggers the controller's
		// state listener once.
		boolean fCode = false;
		if (state == 2) {
			state = 3; fCode = true;
		}

		// Once anything is held, later outputs are held too so that order is kept.
		if (pendingInputs.isEmpty()) {

			long timeUs = m.timeUs();

			// limitUs starts at 0 after start, so every output is held until update is first
			// called.
			if (timeUs >= limitUs) {
				pendingInputs.addLast(
					new PendingSample(
						1, m, null)
				);
			} else {

				AudioRenderer renderer = this.renderer;
				MediaCodec.BufferInfo h = m.info;

				// The PCM is copied out before the buffer is released, because the codec reuses
				// the buffer afterward.
				ByteBuffer g = codec.getOutputBuffer(m.index);
				((Buffer) g).position(h.offset);

				byte[] j = new byte[h.size];
				g.get(j, 0, h.size);

				codec.releaseOutputBuffer(m, false);

				renderer.handler.post(new TrackWriter(renderer, j));

			}
		} else {
			pendingInputs.addLast(
				new PendingSample(
					1, m, null)
			);
		}

		if (fCode) {
			PlaybackController controller = (PlaybackController) host;
			StateListener listener = new StateListener(controller);
			controller.handler.post(new CallbackTask(controller, listener));
		}
	}

	/**
	 * Only runs from idle. A codec creation failure is reported and leaves state at 2 with no
	 * codec.
	 */
	public final void start() {

		if (state != 1) {
			return;
		}

		state = 2;
		limitUs = 0L;

		pendingInputs.clear();

		String mediaType = format.getString(MediaFormat.KEY_MIME);

		MediaCodec mediaCodec;

		try {
			mediaCodec = MediaCodec.createDecoderByType(mediaType);
		} catch (IOException e) {
			((MoviePlayer) ((PlaybackController) host).sink).reportError(
				new LoadException(ErrorCode.CODEC_CREATION_ERROR, null, e, null));
			return;
		}

		codec = new CodecWrapperImpl(mediaCodec, this, looper);
		codec.configure(format, null);

		AudioRenderer g = new AudioRenderer(this);
		renderer = g;
		MediaFormat outputFormat = format;

		// Starts the renderer thread and opens the track with the input format; a later output
		// format change reopens it.
		if (g.state == 1) {
			g.handlerThread = new HandlerThread(g.tag);
			g.handlerThread.start();
			Handler handler = g.handler = new Handler(g.handlerThread.getLooper());
			g.state = 2;
			handler.post(new TrackStarter(g, outputFormat));
		}
	}

	/**
	 * Allows one second of lookahead: with timeUs 5,000,000, outputs before 6,000,000 are written.
	 */
	public final void update(long timeUs) {

		if (state != 3
			&& state != 4) {
			return;
		}

		state = 4;

		limitUs = timeUs + (1000 * 1000);

		while (!pendingInputs.isEmpty()) {

			PendingSample e = pendingInputs.peekFirst();
			// Format entries use -1, so they always pass the limit and flush in order.
			long pendingUs = e.type == 2? -1L
				: e.buffer.timeUs();

			if (pendingUs >= limitUs) {
				break;
			}

			PendingSample sample = pendingInputs.pollFirst();

			if (sample.type == 2) {
				AudioRenderer renderer = this.renderer;
				renderer.handler.post(new TrackStarter(renderer, sample.format));
				continue;
			}

			AudioRenderer renderer = this.renderer;
			CodecBuffer h = sample.buffer;
			MediaCodec.BufferInfo k = h.info;

			ByteBuffer g = codec.getOutputBuffer(h.index);
			((Buffer) g).position(k.offset);

			byte[] j = new byte[k.size];
			g.get(j, 0, k.size);

			codec.releaseOutputBuffer(h, false);

			renderer.handler.post(new TrackWriter(renderer, j));
		}
	}

	/**
	 * A failed decoder goes to 6 so it is not reused; any other state returns to idle. Track
	 * release jumps the renderer queue ahead of pending writes.
	 */
	public final void stop() {
		switch (state) {
			case 1:
			case 6:
				return;
		}

		if (state == 5) {
			state = 6;
		} else {
			state = 1;
		}

		if (codec != null) {
			codec.release();
			codec = null;
		}

		AudioRenderer renderer = this.renderer;
		if (null != renderer) {
			Handler handler = renderer.handler;
			if (handler != null) {
				handler.postAtFrontOfQueue(new TrackReleaser(renderer));
			}
			this.renderer = null;
		}

		pendingInputs.clear();
	}

	public final class PendingSample {

		/* 1 output buffer, 2 output format change */
		public int type; public CodecBuffer buffer; public MediaFormat format;

		public PendingSample(int fType, CodecBuffer mBuffer, MediaFormat fFormat) {

			super();

			this.type = fType;
			this.buffer = mBuffer;
			this.format = fFormat;
		}
	}

	public interface DecoderHost {}
}
