/*
 * Reacts to the video renderer being ready. During first-frame rendering it stops the renderer,
 * enters PAUSE, posts a compositor pause and tells the listener the player is prepared. During
 * video preparation it moves to AUDIO_PREPARING and advances the audio controller so
 * AudioReadyTask can finish the start; any other state is only formatted into a message.
 */
package player;

import ad.render.Logger;
import app.audio.PlaybackController;
import callback.Callback;
import media.cache.loader.FrameClock;
import media.cache.loader.SampleStream;
import render.CompositorPauseTask;
import video.VideoRenderer;

public final class VideoReadyTask implements Callback {
    public final MoviePlayer player;

    public VideoReadyTask(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public final void invoke(Object obj) {
        SampleStream session = (SampleStream) obj;
        MoviePlayer.PlayerState state = player.playerState;
        if (state == MoviePlayer.PlayerState.FIRST_FRAME_RENDERING) {
            player.videoController.getClass();
            VideoRenderer videoRenderer = session.videoRenderer;
            if (videoRenderer != null) {
                videoRenderer.stop();
            }
            player.playerState = MoviePlayer.PlayerState.PAUSE;
            view.PlaybackController compositor = player.compositor;
            compositor.handler.post(new CompositorPauseTask(compositor));
            player.mainHandler.post(new ReadyNotifyRunnable(player));
        } else if (state == MoviePlayer.PlayerState.VIDEO_PREPARING) {
            player.playerState = MoviePlayer.PlayerState.AUDIO_PREPARING;
            PlaybackController audioController = player.audioController;
            int ordinal = common.States.ordinal(audioController.state);
            MoviePlayer sink;
            AudioReadyTask readyTask;
            // Ordinals 0 and 6 move the controller to state 2 or 8 and post AudioReadyTask at
            // once; ordinal 2 starts audio and returns without posting it. Other ordinals return
            // with the player left in AUDIO_PREPARING.
            if (ordinal != 0) {
                if (ordinal == 2) {
                    audioController.state = 4;
                    // The clock restarts paused at the time of the audio sample the seek found,
                    // which may differ from the session position.
                    long startPositionUs = session.audioQueue.seek(session.positionUs);
                    FrameClock clock = ((MoviePlayer) audioController.sink).syncClock;
                    clock.paused = true;
                    clock.startTime = startPositionUs;
                    clock.elapsed = 0L;
                    clock.firstFrame = true;
                    session.audioDecoder.start();
                    return;
                }
                if (ordinal != 6) {
                    return;
                }
                audioController.state = 8;
                sink = (MoviePlayer) audioController.sink;
                sink.getClass();
                readyTask = new AudioReadyTask(sink);
            } else {
                audioController.state = 2;
                sink = (MoviePlayer) audioController.sink;
                sink.getClass();
                readyTask = new AudioReadyTask(sink);
            }
            sink.postAction(readyTask);
        } else {
            Logger logger = player.logger;
            String.format("onVideoPlayerReady unexpected state: %s", state);
            logger.getClass();
        }
    }
}
