/*
 * Tears down a renderer on its own handler thread. The AudioTrack is stopped and released, and a
 * stop failure is reported once unless the decoder has already failed. The handler thread is then
 * quit, and the renderer's thread and handler fields are cleared.
 */
package app.audio;

import android.media.AudioTrack;
import android.os.HandlerThread;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import common.States;
import player.MoviePlayer;

public final class TrackReleaser implements Runnable {

	public final AudioRenderer renderer;

	public TrackReleaser(AudioRenderer renderer) {
		super();
		this.renderer = renderer;
	}

	@Override
	public final void run() {
		switch (States.ordinal(renderer.state)) {
			case 0:
				return;
			case 1: renderer.state = 1;
			break;
			case 2: renderer.state = 4;
			break;
			case 3:
				return;
		}

		AudioTrack audioTrack = renderer.audioTrack;
		if (null != audioTrack) {
			try {
				audioTrack.stop();
			} catch (Exception e) {
				LoadException error = new LoadException(
					ErrorCode.AUDIO_TRACK_STOP_EXCEPTION, null, e, null
				);
				AudioDecoder decoder = (AudioDecoder) renderer.decoder;
				int decoderState = decoder.state;
				if (decoderState != 5 && decoderState != 6) {
					decoder.state = 5;
					((MoviePlayer) ((PlaybackController) decoder.host).sink).reportError(error);
				}
			}
			// The release runs even when stop threw, so the track is always freed and the field
			// cleared.
			renderer.audioTrack.release();
			renderer.audioTrack = null;
		}

		HandlerThread handlerThread = renderer.handlerThread;
		if (null == handlerThread) {
			return;
		}
		// Quitting the looper discards any messages still queued behind this task.
		handlerThread.quit();
		renderer.handlerThread = null;
		renderer.handler = null;
	}
}
