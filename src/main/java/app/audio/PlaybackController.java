package app.audio;

import android.os.Handler;
import android.os.Looper;
import media.cache.loader.SampleStream;
import common.States;

/**
 * Owns the audio source, the sink that receives errors and the handler whose looper runs
 * controller callbacks.
 */
public final class PlaybackController implements AudioDecoder.DecoderHost {

	/* current state of controller */
	public int state = 1;

	/* handler to perform tasks on player looper */
	public final Handler handler;

	/* audio source to load the audio track */
	public final SampleStream source;

	/* sink to receive errors and state changes */
	public final AudioSink sink;

	/**
	 * Creates a new instance of controller.
	 *
	 * @param looper looper on which the controller's tasks run
	 * @param source source to load the audio track
	 * @param sink   sink to receive errors and state changes
	 */
	public PlaybackController(Looper looper, SampleStream source, AudioSink sink) {

		super();

		handler = new Handler(looper);

		this.source = source;

		this.sink = sink;
	}

	/**
	 * Steps 3 to 5 cancel the source's buffered load and fall back to state 3; steps 1 and 7 keep
	 * their state, and any other step leaves it unchanged.
	 */
	public final void pause(SampleStream session) {

		switch (States.ordinal(state)) {
			case 1: state = 1;
			break;
			case 7: state = 7;
			break;
			case 3:
			case 4:
			case 5:
				session.audioDecoder.stop();
				state = 3;
			break;
		}
	}

	public interface AudioSink {}
}
