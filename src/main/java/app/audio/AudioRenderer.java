package app.audio;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import evrivik.session.LoadException;
import player.MoviePlayer;

/**
 * Drives an AudioTrack on its own HandlerThread; all track work runs as tasks posted to that
 * handler.
 */
public final class AudioRenderer {

	/**
	 * A no-op listener for playback position updates.
	 */
	public static final AudioTrack.OnPlaybackPositionUpdateListener noOpListener =
		new AudioTrack.OnPlaybackPositionUpdateListener() {
			@Override
			public final void onMarkerReached(AudioTrack track) { /* no op */ }
			@Override
			public final void onPeriodicNotification(AudioTrack track) { /* no op */ }
		};

	/* handler and thread on which the audio track is driven */
	public Handler handler;
	public HandlerThread handlerThread;

	/* audio track to handles playback of an audio stream */
	public AudioTrack audioTrack;

	/* name of handler thread with unique identifier */
	public final String tag = AudioRenderer.class.getName() + System.identityHashCode(this);

	/* decoder */
	public final DecoderSink decoder;

	/* current state of renderer: 1 idle, 2 running, 3 failed, 4 released after failure */
	public int state;

	public AudioRenderer(DecoderSink decoder) {

		this.decoder = decoder;
		state = 1;
	}

	/**
	 * Marks the renderer failed once, then fails the decoder and reports to the player, unless the
	 * decoder has already failed.
	 */
	public static void reportError(AudioRenderer renderer, LoadException e) {
		switch (renderer.state) {
			case 3:
			case 4:
				return;
		}
		renderer.state = 3;
		AudioDecoder decoder = (AudioDecoder) renderer.decoder;
		switch (decoder.state) {
			case 5:
			case 6:
				return;
		}
		decoder.state = 5;
		((MoviePlayer) ((PlaybackController) decoder.host).sink).reportError(e);
	}
}
