/*
 * Reports the player's position in whole milliseconds to the listener, which it casts to
 * MoviePlayerAdView; any other listener type fails the cast.
 */
package player;

import ad.render.MoviePlayerAdView;

public final class ProgressNotifyRunnable implements Runnable {
    public final MoviePlayer player;

    public ProgressNotifyRunnable(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        AdPlayer.MoviePlayerListener listener = player.playerListener;
        int ms = player.getPositionMs();
        ((MoviePlayerAdView) listener).onProgress(ms);
    }
}
