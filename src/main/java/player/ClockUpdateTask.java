package player;

import android.os.Handler;
import android.os.SystemClock;

import ad.render.Logger;
import app.audio.PlaybackController;
import app.audio.SampleQueue;
import callback.Callback;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import config.StallConfig;
import media.cache.loader.SampleStream;
import render.CompositorCompleteTask;
import render.CompositorStallTask;
import video.VideoController;
import video.VideoRenderer;

/**
 * Per-tick step while PLAYING. It refills buffers, then either completes, advances the position,
 * or enters a stall.
 */
public final class ClockUpdateTask implements Callback {
    public final MoviePlayer player;
    public final long positionUs;

    public ClockUpdateTask(MoviePlayer mp, long pos) {
        this.player = mp;
        this.positionUs = pos;
    }

    @Override
    public final void invoke(Object obj) {
        SampleStream session = (SampleStream) obj;
        MoviePlayer player = this.player;
        MoviePlayer.PlayerState state = player.playerState;
        if (state != MoviePlayer.PlayerState.PLAYING) {
            Logger mediaContext = player.logger;
            String.format("onClockUpdate unexpected state: %s", state);
            mediaContext.getClass();
            return;
        }
        // Fills ahead of the tick position by baseTimeUs. For example, a tick at 5000000 with the
        // default timeout fills to 7000000 µs.
        player.fillBuffers(this.positionUs + player.baseTimeUs);
        Handler handler;
        Runnable runnable;
        // The end check runs before the readiness check, so a finished stream completes rather
        // than stalling.
        if (MoviePlayer.isEndReached(this.player, this.positionUs)) {
            MoviePlayer player2 = this.player;
            player2.playerState = MoviePlayer.PlayerState.COMPLETE;
            player2.syncClock.stop();
            player2.audioController.pause(session);
            player2.videoController.getClass();
            VideoRenderer videoRenderer = session.videoRenderer;
            if (videoRenderer != null) {
                videoRenderer.stop();
            }
            view.PlaybackController compositor = player2.compositor;
            compositor.handler.post(new CompositorCompleteTask(compositor));
            handler = player2.mainHandler;
            runnable = new CompleteNotifyRunnable(player2);
        } else {
            if (MoviePlayer.isBufferReady(this.player, this.positionUs)) {
                long position = this.positionUs;
                // The session position advances only when both tracks hold data for it.
                session.positionUs = position;
                PlaybackController audioController = this.player.audioController;
                if (audioController.state != 1) {
                    session.audioQueue.discardBefore(position);
                }
                if (audioController.state == 6) {
                    session.audioDecoder.update(position);
                }
                VideoController videoController = this.player.videoController;
                long videoPosition = this.positionUs;
                videoController.getClass();
                VideoRenderer videoRenderer = session.videoRenderer;
                if (videoRenderer == null) {
                    return;
                }
                SampleQueue videoQueue = session.videoQueue;
                // Evaluated before update and discard, so the renderer still gets the final frame
                // before it is released.
                boolean videoEnded = videoQueue.endOfStream && videoPosition > videoQueue.lastTimeUs;
                videoRenderer.update(videoPosition);
                session.videoQueue.discardBefore(videoPosition);
                if (videoEnded) {
                    VideoRenderer videoRenderer2 = session.videoRenderer;
                    if (videoRenderer2 != null) {
                        videoRenderer2.stop();
                        session.videoRenderer = null;
                    }
                }
                return;
            }
            // Stall path: the watchdog is armed only when configured and not already armed.
            // Playback components are then stopped until data arrives.
            MoviePlayer player2 = this.player;
            player2.playerState = MoviePlayer.PlayerState.STALL;
            StallConfig stallConfig = player2.stallConfig;
            if (stallConfig != null && stallConfig.timeoutMs != null && player2.stallToken == null) {
                player2.stallToken = new Object();
                long uptimeMillis = SystemClock.uptimeMillis();
                player2.stallDeadline = player2.stallConfig.timeoutMs + uptimeMillis;
                if (player2.stallToken != null) {
                    if (SystemClock.uptimeMillis() > player2.stallDeadline) {
                        player2.reportError(new LoadException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT));
                    } else {
                        player2.playerThreadHandler.postAtTime(new StallTimeoutRunnable(player2), player2.stallToken, SystemClock.uptimeMillis() + 500L);
                    }
                }
            }
            player2.syncClock.stop();
            player2.audioController.pause(session);
            player2.videoController.getClass();
            VideoRenderer videoRenderer = session.videoRenderer;
            if (videoRenderer != null) {
                videoRenderer.stop();
            }
            view.PlaybackController compositor = player2.compositor;
            compositor.handler.post(new CompositorStallTask(compositor));
            handler = player2.mainHandler;
            runnable = new StallNotifyRunnable(player2);
        }
        handler.post(runnable);
    }
}
