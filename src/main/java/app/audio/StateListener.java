package app.audio;

import media.cache.loader.SampleStream;
import media.load.ReadStep;
import player.AudioReadyTask;
import player.MoviePlayer;
import util.Callback;

/**
 * Reacts to the decoder's first output: moves the controller to state 6 and stops the sync clock.
 */
public final class StateListener implements Callback {

	/* controller */
	public final PlaybackController controller;

	public StateListener(PlaybackController b) {
		controller = b;
	}

	@Override
	public final void onEvent(Object o) {
		SampleStream e = (SampleStream) o;
		switch (ReadStep.stepFor(controller.state)) {
			// Only step 3 also initializes the player with an audio-ready task; step 4 just stops
			// the clock.
			case 3: {
				controller.state = 6;
				MoviePlayer sink = (MoviePlayer) controller.sink;
				sink.syncClock.running = false;
				sink.initializePlayer(new AudioReadyTask(sink));
			}
			break;
			case 4: {
				controller.state = 6;
				MoviePlayer sink = (MoviePlayer) controller.sink;
				sink.syncClock.running = false;
			}
			break;
		}
	}
}
