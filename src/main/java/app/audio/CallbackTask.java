/*
 * Runs a Callback with the controller's sample source, on whatever handler the task is posted to.
 * Any Throwable it throws, errors included, is wrapped in a LoadException and reported through the
 * controller's sink.
 */
package app.audio;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import player.MoviePlayer;
import callback.Callback;

public final class CallbackTask implements Runnable {

	/* controller */
	public final PlaybackController controller;
	public final Callback callback;

	public CallbackTask(PlaybackController controller, StateListener callback) {
		this.controller = controller; this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			callback.invoke(controller.source);
		} catch (Throwable e) {
			PlaybackController.AudioSink sink = controller.sink;
			LoadException error = new LoadException(
				ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_AUDIO_PLAYER_UNCAUGHT_EXCEPTION, null, e, null);
			((MoviePlayer) sink).reportError(error);
		}
	}
}
