/*
 * Finishes starting playback once audio is ready. Only in AUDIO_PREPARING does it enter PLAYING,
 * start syncClock at the session's current position and resume the compositor; in any other state
 * it just formats a message.
 */
package player;

import callback.Callback;
import ad.render.Logger;
import media.cache.loader.SampleStream;

public final class AudioReadyTask implements Callback {
    public final MoviePlayer player;

    public AudioReadyTask(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public final void invoke(Object obj) {
        SampleStream session = (SampleStream) obj;
        MoviePlayer.PlayerState state = player.playerState;
        if (state == MoviePlayer.PlayerState.AUDIO_PREPARING) {
            player.playerState = MoviePlayer.PlayerState.PLAYING;
            player.syncClock.start(session.positionUs);
            player.compositor.resume();
        } else {
            Logger logger = player.logger;
            String.format("onAudioPlayerReady unexpected state: %s", state);
            logger.getClass();
        }
    }
}
