package player;

import ad.render.MoviePlayerAdView;

/**
 * Reports the current position in milliseconds to the listener on the main thread.
 */
public final class ProgressNotifyRunnable implements Runnable {
    public final MoviePlayer pvHost;

    public ProgressNotifyRunnable(MoviePlayer pvhost) {
        this.pvHost = pvhost;
    }

    @Override
    public final void run() {
        MoviePlayer notifyHost = this.pvHost;
        AdPlayer.MoviePlayerListener listener = notifyHost.playerListener;
        int ms = notifyHost.getPositionMs();
        ((MoviePlayerAdView) listener).onProgress(ms);
    }
}
