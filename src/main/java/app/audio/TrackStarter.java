/*
 * Builds, configures and starts a streaming AudioTrack from a MediaFormat on the renderer's
 * thread, replacing any existing track. AudioDecoder posts it once from start with the input
 * format, and again for each output format change. Each setup failure goes through
 * AudioRenderer.reportError, which marks the renderer and decoder failed and reports to the
 * player.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Build;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import player.MoviePlayer;

public final class TrackStarter implements Runnable {

	public final AudioRenderer renderer;
	public final MediaFormat format;

	public TrackStarter(AudioRenderer renderer, MediaFormat format) {
		super();
		this.renderer = renderer;
		this.format = format;
	}

	@Override
	public final void run() {
		// Only a running renderer builds a track; after a failure (3), queued starters do nothing.
		if (renderer.state != 2) {
			return;
		}
		// The old track is stopped and released first. A stop failure is reported, but the release
		// still happens.
		if (renderer.audioTrack != null) {
			try {
				renderer.audioTrack.stop();
			} catch (Exception e) {
				LoadException error = new LoadException(
					ErrorCode.AUDIO_TRACK_STOP_EXCEPTION, null, e, null);
				AudioDecoder decoder = (AudioDecoder) renderer.decoder;
				int decoderState = decoder.state;
				if (decoderState != 5 && decoderState != 6) {
					decoder.state = 5;
					((MoviePlayer) ((PlaybackController) decoder.host).sink).reportError(error);
				}
			}
			renderer.audioTrack.release();
			renderer.audioTrack = null;
		}
		int encoding;
		// The PCM encoding key is read only on API 24 and later when present; otherwise 16-bit PCM
		// is assumed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
			&& format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
			encoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
		} else {
			encoding = AudioFormat.ENCODING_PCM_16BIT;
		}
		int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		int channelConfig;
		// Channel counts map to output masks. For example, 3 gives stereo plus front centre, and 7
		// gives 5.1 plus back centre.
		switch (channelCount) {
			case 1:
				channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			break;
			case 2:
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			break;
			case 3:
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
			break;
			case 4:
				channelConfig = AudioFormat.CHANNEL_OUT_QUAD;
			break;
			case 5:
				channelConfig = AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
			break;
			case 6:
				channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
			break;
			case 7:
				channelConfig = AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_BACK_CENTER;
			break;
			case 8:
				channelConfig = AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
			break;
			// Channel counts above 8 fall back to mono, which may not match the decoded data
			// layout.
			default:
				channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			break;
		}
		int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		// getMinBufferSize returns a negative error code on failure; on success the minimum size
		// becomes the track's buffer size.
		int bufferSize = AudioTrack.getMinBufferSize(
			sampleRate, channelConfig, encoding);
		switch (bufferSize) {
			case AudioTrack.ERROR_BAD_VALUE:
				AudioRenderer.reportError(renderer,
					new LoadException(ErrorCode.INVALID_AUDIO_TRACK_PARAMS));
			return;
			case AudioTrack.ERROR:
				AudioRenderer.reportError(renderer,
					new LoadException(ErrorCode.AUDIO_TRACK_MIN_BUFFER_SIZE_ERROR));
			return;
		}
		try {
			renderer.audioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding,
				bufferSize, AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			AudioRenderer.reportError(renderer,
				new LoadException(ErrorCode.AUDIO_TRACK_CREATION_EXCEPTION, null, e, null));
			return;
		}
		int result = renderer.audioTrack
			.setPositionNotificationPeriod(sampleRate);
		if (result == AudioTrack.ERROR_INVALID_OPERATION) {
			AudioRenderer.reportError(renderer,
				new LoadException(ErrorCode.AUDIO_TRACK_NOTIFICATION_PERIOD_ERROR));
			return;
		}
		renderer.audioTrack
			.setPlaybackPositionUpdateListener(AudioRenderer.noOpListener);
		try {
			// A play failure is reported, but the track is left in the renderer.
			renderer.audioTrack.play();
		} catch (Exception e) {
			AudioRenderer.reportError(renderer,
				new LoadException(ErrorCode.AUDIO_TRACK_START_EXCEPTION, null, e, null));
		}
	}
}
