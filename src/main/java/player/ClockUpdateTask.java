/*
 * Advances playback to one reported clock position and acts only in PLAYING. It first tops up both
 * queues to that position plus baseTimeUs, then picks one of three outcomes. Past the end of a
 * finished track it moves to COMPLETE, stops clock, audio and video, and posts the compositor
 * completion and a main-thread notice. With the current position covered it advances the session
 * position and feeds audio and video. Otherwise it enters STALL, arms the stall watchdog when
 * configured, stops playback and posts the compositor stall and a main-thread notice.
 */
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

public final class ClockUpdateTask implements Callback {
    public final MoviePlayer player;
    public final long positionUs;

    public ClockUpdateTask(MoviePlayer player, long positionUs) {
        this.player = player;
        this.positionUs = positionUs;
    }

    @Override
    public final void invoke(Object obj) {
        SampleStream session = (SampleStream) obj;
        MoviePlayer.PlayerState state = player.playerState;
        if (state != MoviePlayer.PlayerState.PLAYING) {
            Logger logger = player.logger;
            String.format("onClockUpdate unexpected state: %s", state);
            logger.getClass();
            return;
        }
        // Filling happens before the checks, so samples pulled now count toward both isEndReached
        // and isBufferReady, and the lead keeps the queues ahead of the clock.
        player.fillBuffers(this.positionUs + player.baseTimeUs);
        Handler handler;
        Runnable runnable;
        // The end check comes first, so a finished track past its last sample completes playback
        // instead of looking like a stall.
        if (MoviePlayer.isEndReached(player, this.positionUs)) {
            player.playerState = MoviePlayer.PlayerState.COMPLETE;
            player.syncClock.stop();
            player.audioController.pause(session);
            player.videoController.getClass();
            VideoRenderer videoRenderer = session.videoRenderer;
            if (videoRenderer != null) {
                videoRenderer.stop();
            }
            view.PlaybackController compositor = player.compositor;
            compositor.handler.post(new CompositorCompleteTask(compositor));
            handler = player.mainHandler;
            runnable = new CompleteNotifyRunnable(player);
        } else {
            // This branch always returns, so only the complete and stall branches reach the notice
            // posted at the end.
            if (MoviePlayer.isBufferReady(player, this.positionUs)) {
                long position = this.positionUs;
                session.positionUs = position;
                PlaybackController audioController = player.audioController;
                // Audio samples before the position are dropped unless the controller is in state
                // 1, the state that reset and reportError leave it in after dropping the decoder.
                if (audioController.state != 1) {
                    session.audioQueue.discardBefore(position);
                }
                if (audioController.state == 6) {
                    session.audioDecoder.update(position);
                }
                VideoController videoController = player.videoController;
                long videoPosition = this.positionUs;
                videoController.getClass();
                VideoRenderer videoRenderer = session.videoRenderer;
                if (videoRenderer == null) {
                    return;
                }
                SampleQueue videoQueue = session.videoQueue;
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
            player.playerState = MoviePlayer.PlayerState.STALL;
            StallConfig stallConfig = player.stallConfig;
            // A watchdog is armed only with a configured timeout and none already pending, so an
            // existing deadline is kept.
            if (stallConfig != null && stallConfig.timeoutMs != null && player.stallToken == null) {
                player.stallToken = new Object();
                long uptimeMillis = SystemClock.uptimeMillis();
                player.stallDeadline = player.stallConfig.timeoutMs + uptimeMillis;
                if (player.stallToken != null) {
                    if (SystemClock.uptimeMillis() > player.stallDeadline) {
                        player.reportError(new LoadException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT));
                    } else {
                        // Polls run every 500 ms under stallToken, so pause and onDataLoaded can
                        // cancel them by that token.
                        player.playerThreadHandler.postAtTime(new StallTimeoutRunnable(player), player.stallToken, SystemClock.uptimeMillis() + 500L);
                    }
                }
            }
            player.syncClock.stop();
            player.audioController.pause(session);
            player.videoController.getClass();
            VideoRenderer videoRenderer = session.videoRenderer;
            if (videoRenderer != null) {
                videoRenderer.stop();
            }
            view.PlaybackController compositor = player.compositor;
            compositor.handler.post(new CompositorStallTask(compositor));
            handler = player.mainHandler;
            runnable = new StallNotifyRunnable(player);
        }
        handler.post(runnable);
    }
}
