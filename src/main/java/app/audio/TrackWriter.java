/*
 * Writes one block of decoded PCM into the renderer's AudioTrack on the renderer thread;
 * AudioDecoder posts these tasks in decode order.
 */
package app.audio;

import android.media.AudioTrack;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

public final class TrackWriter implements Runnable {
	public final AudioRenderer renderer;
	public final byte[] data;

	public TrackWriter(AudioRenderer renderer, byte[] data) {
		super();
		this.renderer = renderer;
		this.data = data;
	}

	@Override
	public final void run() {
		// Writes queued after a failure or a teardown are dropped, because the renderer is no
		// longer in state 2.
		if (renderer.state != 2) {
			return;
		}

		AudioTrack audioTrack = renderer.audioTrack;
		// With no track built, the data is dropped.
		if (null != audioTrack) {

			byte[] audio = data;
			// Each listed negative code is reported once through reportError; any other result,
			// including a byte count, ends the task.
			int writeResult = audioTrack.write(audio, 0, audio.length);

			switch (writeResult) {
				case AudioTrack.ERROR_BAD_VALUE:
					AudioRenderer.reportError(renderer,
						new LoadException(ErrorCode.AUDIO_TRACK_ERROR_BAD_VALUE));
					return;
				case AudioTrack.ERROR_DEAD_OBJECT:
					AudioRenderer.reportError(renderer,
						new LoadException(ErrorCode.AUDIO_TRACK_ERROR_DEAD_OBJECT));
					return;
				case AudioTrack.ERROR_INVALID_OPERATION:
					AudioRenderer.reportError(renderer,
						new LoadException(ErrorCode.AUDIO_TRACK_ERROR_INVALID_OPERATION));
					return;
				case AudioTrack.ERROR:
					AudioRenderer.reportError(renderer,
						new LoadException(ErrorCode.AUDIO_TRACK_ERROR_UNKNOWN));
				return;
			}
		}
	}
}
