/*
 * Decodes one compressed audio stream through a MediaCodec and hands the PCM to an AudioRenderer
 * that runs on its own handler thread. start creates the codec and renderer, and update must then
 * be called with the playback time. Codec callbacks arrive on the given looper: onInputBuffer
 * pulls chunks from the controller's sample queue, and onOutputBuffer copies PCM and posts
 * TrackWriter tasks. Output format changes are posted as TrackStarter tasks, in order with any
 * held buffers. The state field gates every callback, the first output notifies the controller
 * through a StateListener, and stop releases everything.
 */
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
 * past limitUs are held in pendingOutputs until update raises the limit.
 */
public final class AudioDecoder
	implements CodecWrapper.CodecCallback, DecoderSink {

	/**
	 * Passed to CodecWrapperImpl in start, so the codec callbacks in this class run on this
	 * looper.
	 */
	public final Looper looper;

	/**
	 * Always cast to PlaybackController when used, for its sink (errors), its sample source and
	 * its handler.
	 */
	public final DecoderHost host;

	/* outputs held back until playback reaches them */
	public final ArrayDeque<PendingSample> pendingOutputs;

	/**
	 * Created in start and cleared in stop; it is null before the first start.
	 */
	public AudioRenderer renderer;

	/**
	 * Compared against the wrapper in every callback, so callbacks from a codec that stop has
	 * already released are dropped.
	 */
	public CodecWrapper codec;

	public MediaFormat format;

	/* 1 idle, 2 preloading, 3 first output seen, 4 draining, 5 failed, 6 released after failure */
	public int state;

	/**
	 * Outputs with a presentation time at or above this value are held; update sets it to the
	 * playback time plus one second.
	 */
	public long limitUs;

	public AudioDecoder(MediaFormat format, Looper looper, PlaybackController host) {

		renderer = null;
		codec = null;

		this.format = format;
		state = 1;

		this.looper = looper;
		this.host = host;

		pendingOutputs = new ArrayDeque<>();
	}

	@Override
	public final void onError(LoadException error) {
		// Only the first error is reported; once the state is 5 or 6, later codec errors are
		// ignored.
		switch (state) {
			case 5:
			case 6: return;
		}
		state = 5;
		((MoviePlayer) ((PlaybackController) host).sink).reportError(
			new LoadException(ErrorCode.CODEC_INPUT_OUTPUT_ERROR, null, null, error));
	}

	@Override
	public final void onOutputFormatChanged(CodecWrapper wrapper, MediaFormat outputFormat) {

		switch (state) {
			case 1:
			case 5:
			case 6: return;
		}

		if (codec != wrapper) {
			return;
		}

		// A format change must not overtake buffers still held. With nothing held, the track is
		// rebuilt now; otherwise the change is queued and update applies it only after every
		// earlier held buffer is written.
		if (pendingOutputs.isEmpty()) {
			AudioRenderer renderer = this.renderer;
			renderer.handler.post(new TrackStarter(renderer, outputFormat));
		} else {
			pendingOutputs.addLast(
				new PendingSample(
					2, null, outputFormat));
		}
	}

	@Override
	public final boolean onInputBuffer(CodecWrapper wrapper, CodecInputBuffer input) {

		switch (state) {
			case 1:
			case 5:
			case 6: return false;
		}

		if (codec != wrapper) {
			return false;
		}

		// dequeueSample also keeps the chunk in its pendingSamples, so a seek on the queue can
		// hand it out again.
		Chunk chunk = ((PlaybackController) host).source.audioQueue.dequeueSample();

		// With no chunk ready, false is returned and the input buffer is not queued here.
		if (null == chunk) {
			return false;
		}

		// Rewinding before the put writes the chunk from index 0; rewinding after leaves the
		// position at 0 for the codec.
		ByteBuffer buffer = input.buffer;
		((Buffer) buffer).rewind(); buffer.put(chunk.data, chunk.position, chunk.length); ((Buffer) buffer).rewind();

		codec.queueInputBuffer(input, chunk, chunk.position);
		return true;
	}

	@Override
	public final void onOutputBuffer(CodecWrapper wrapper, CodecBuffer output) {

		switch (state) {
			case 1:
			case 5:
			case 6: return;
		}

		if (codec != wrapper) {
			return;
		}

		if (output.isEndOfStream()) {
			return;
		}

		boolean firstOutput = false;
		// The first output moves the state from preloading to 3, and the controller is told about
		// it only after this buffer is handled.
		if (state == 2) {
			state = 3; firstOutput = true;
		}

		// Once anything is held, every later output is queued behind it even if it falls under the
		// limit, so PCM order is kept.
		if (pendingOutputs.isEmpty()) {

			long timeUs = output.timeUs();

			// limitUs starts at 0 after start, so every output is held until update is first
			// called.
			if (timeUs >= limitUs) {
				pendingOutputs.addLast(
					new PendingSample(
						1, output, null)
				);
			} else {

				AudioRenderer renderer = this.renderer;
				MediaCodec.BufferInfo info = output.info;

				// The bytes are copied out so the codec buffer can be released at once; the writer
				// then runs later on the renderer thread.
				ByteBuffer buffer = codec.getOutputBuffer(output.index);
				((Buffer) buffer).position(info.offset);

				byte[] pcm = new byte[info.size];
				buffer.get(pcm, 0, info.size);

				codec.releaseOutputBuffer(output, false);

				renderer.handler.post(new TrackWriter(renderer, pcm));

			}
		} else {
			pendingOutputs.addLast(
				new PendingSample(
					1, output, null)
			);
		}

		// The notice is posted to the controller's handler and wrapped in CallbackTask, so a throw
		// from the listener is reported as a player error.
		if (firstOutput) {
			PlaybackController controller = (PlaybackController) host;
			StateListener listener = new StateListener(controller);
			controller.handler.post(new CallbackTask(controller, listener));
		}
	}

	public final void start() {

		// Only an idle decoder starts. After a failure, stop moves it to 6, and from 6 neither
		// start nor stop acts.
		if (state != 1) {
			return;
		}

		state = 2;
		limitUs = 0L;

		pendingOutputs.clear();

		String mediaType = format.getString(MediaFormat.KEY_MIME);

		MediaCodec mediaCodec;

		try {
			// If creation throws, the error is reported and the method returns with the state left
			// at 2 and no codec.
			mediaCodec = MediaCodec.createDecoderByType(mediaType);
		} catch (IOException e) {
			((MoviePlayer) ((PlaybackController) host).sink).reportError(
				new LoadException(ErrorCode.CODEC_CREATION_ERROR, null, e, null));
			return;
		}

		codec = new CodecWrapperImpl(mediaCodec, this, looper);
		codec.configure(format, null);

		AudioRenderer audioRenderer = new AudioRenderer(this);
		renderer = audioRenderer;

		// The renderer is new, so its state is 1 here. Its thread starts before the first
		// TrackStarter is posted, and that task builds the track from the input format.
		if (audioRenderer.state == 1) {
			audioRenderer.handlerThread = new HandlerThread(audioRenderer.tag);
			audioRenderer.handlerThread.start();
			Handler handler = audioRenderer.handler = new Handler(audioRenderer.handlerThread.getLooper());
			audioRenderer.state = 2;
			handler.post(new TrackStarter(audioRenderer, format));
		}
	}

	public final void update(long timeUs) {

		// Nothing is released before the first output (state 3); later calls keep the decoder in
		// state 4.
		if (state != 3
			&& state != 4) {
			return;
		}

		state = 4;

		// For example, update(5_000_000) sets the limit to 6_000_000. A held output at 5_800_000
		// is then written, and one at 6_000_000 stays held.
		limitUs = timeUs + (1000 * 1000);

		while (!pendingOutputs.isEmpty()) {

			PendingSample head = pendingOutputs.peekFirst();
			// Format-change entries count as time -1, so they always pass the limit check once
			// they reach the head.
			long pendingUs = head.type == 2? -1L
				: head.buffer.timeUs();

			if (pendingUs >= limitUs) {
				break;
			}

			PendingSample sample = pendingOutputs.pollFirst();

			if (sample.type == 2) {
				AudioRenderer renderer = this.renderer;
				renderer.handler.post(new TrackStarter(renderer, sample.format));
				continue;
			}

			AudioRenderer renderer = this.renderer;
			CodecBuffer output = sample.buffer;
			MediaCodec.BufferInfo info = output.info;

			ByteBuffer buffer = codec.getOutputBuffer(output.index);
			((Buffer) buffer).position(info.offset);

			byte[] pcm = new byte[info.size];
			buffer.get(pcm, 0, info.size);

			// The buffer is released only after its bytes are copied.
			codec.releaseOutputBuffer(output, false);

			renderer.handler.post(new TrackWriter(renderer, pcm));
		}
	}

	public final void stop() {
		switch (state) {
			case 1:
			case 6:
				return;
		}

		// A failed decoder becomes 6, which start refuses, so it cannot restart; any other state
		// returns to idle.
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
				// Posting at the front makes the releaser run before TrackWriter and TrackStarter
				// tasks that are already queued.
				handler.postAtFrontOfQueue(new TrackReleaser(renderer));
			}
			// The field is cleared now; the posted releaser keeps its own reference to the
			// renderer.
			this.renderer = null;
		}

		pendingOutputs.clear();
	}

	/**
	 * Type 1 entries carry a codec output buffer that has not been released yet; type 2 entries
	 * carry only the new output format.
	 */
	public final class PendingSample {

		/* 1 output buffer, 2 output format change */
		public int type; public CodecBuffer buffer; public MediaFormat format;

		public PendingSample(int type, CodecBuffer buffer, MediaFormat format) {

			super();

			this.type = type;
			this.buffer = buffer;
			this.format = format;
		}
	}

	public interface DecoderHost {}
}
