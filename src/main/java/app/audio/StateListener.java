package app.audio;

import common.States;
import player.AudioReadyTask;
import player.MoviePlayer;
import callback.Callback;

/**
 * Reacts to the decoder's first output: moves the controller to state 6 and lets the sync clock
 * run again (it is held while audio starts).
 */
public final class StateListener implements Callback {

	/* controller */
	public final PlaybackController controller;

	public StateListener(PlaybackController controller) {
		this.controller = controller;
	}

	@Override
	public final void invoke(Object o) {
		switch (States.ordinal(controller.state)) {
			// Only step 3 also initializes the player with an audio-ready task; step 4 just lets
			// the clock run.
			case 3: {
				controller.state = 6;
				MoviePlayer sink = (MoviePlayer) controller.sink;
				sink.syncClock.paused = false;
				sink.postAction(new AudioReadyTask(sink));
			}
			break;
			case 4: {
				controller.state = 6;
				MoviePlayer sink = (MoviePlayer) controller.sink;
				sink.syncClock.paused = false;
			}
			break;
		}
	}
}
