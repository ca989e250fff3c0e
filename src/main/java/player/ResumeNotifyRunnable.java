package player;

import com.five_corp.ad.AdController;

import ad.render.MoviePlayerAdView;
import common.PlaybackSink;

/**
 * Resumes the ad view only if it is PAUSED, or buffering (PREPARING) when a stall ends. The
 * renderer seeks to the current position and is given the controller's duration.
 */
public final class ResumeNotifyRunnable implements Runnable {
    public final MoviePlayer player;

    public ResumeNotifyRunnable(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        AdPlayer.MoviePlayerListener listener = player.playerListener;
        int ms = player.getPositionMs();
        MoviePlayerAdView adView = (MoviePlayerAdView) listener;
        if (adView.state == MoviePlayerAdView.PlayerState.PAUSED || adView.state == MoviePlayerAdView.PlayerState.PREPARING) {
            adView.state = MoviePlayerAdView.PlayerState.PLAYING;
            AdController controller = (AdController) adView.adEvents;
            PlaybackSink renderer = controller.renderer;
            // When the controller has no renderer, the state still switches to PLAYING.
            if (renderer != null) {
                renderer.seekAndResume(ms, controller.durationMs);
            }
        }
    }
}
