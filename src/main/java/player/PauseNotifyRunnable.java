package player;

import ad.render.MoviePlayerAdView;

/**
 * Tells the ad view that playback paused, so that it starts the player again once it is viewable.
 */
public final class PauseNotifyRunnable implements Runnable {
    public final MoviePlayer player;

    public PauseNotifyRunnable(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        MoviePlayerAdView adView = (MoviePlayerAdView) this.player.playerListener;
        if (adView.state == MoviePlayerAdView.PlayerState.PLAYING) {
            adView.state = MoviePlayerAdView.PlayerState.PAUSED;
        }
    }
}
