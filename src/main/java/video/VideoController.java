package video;

import android.os.Handler;
import android.os.Looper;

import app.audio.SampleQueue;
import media.cache.loader.SampleStream;
import player.MoviePlayer;
import player.VideoReadyTask;

/**
 * Drives the video renderer for the player: once the renderer is started it pulls loaded samples
 * into the queues (up to the look-ahead past the position) until a frame is shown and audio has a
 * sample to decode, then tells the player that video is ready.
 */
public final class VideoController {
    public interface Listener {
    }

    public static final long POLL_INTERVAL_MS = 10L;

    public final Handler handler;
    public final SampleStream session;
    public final Listener listener;

    public VideoController(Looper looper, SampleStream session, MoviePlayer listener) {
        this.handler = new Handler(looper);
        this.session = session;
        this.listener = listener;
    }

    /** Called by the renderer on the player thread when it starts. */
    public final void awaitFirstFrame(final VideoRenderer renderer) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // A stopped or replaced renderer ends the wait.
                if (renderer != session.videoRenderer || !renderer.started) {
                    return;
                }
                MoviePlayer player = (MoviePlayer) listener;
                player.fillBuffers(session.positionUs + player.baseTimeUs);
                // Audio needs a sample to decode before it can report ready in turn.
                SampleQueue audio = session.audioQueue;
                boolean audioFed = !audio.enabled || !audio.samples.isEmpty() || !audio.pendingSamples.isEmpty();
                if (audioFed && renderer.renderFirstFrame()) {
                    player.postAction(new VideoReadyTask(player));
                } else {
                    handler.postDelayed(this, POLL_INTERVAL_MS);
                }
            }
        });
    }
}
