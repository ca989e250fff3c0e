package player;

import evrivik.session.LoadException;

/**
 * Delivers a player error to the listener on the main thread.
 */
public final class ErrorNotifyRunnable implements Runnable {
    public final MoviePlayer pvHost;
    public final LoadException error;

    public ErrorNotifyRunnable(MoviePlayer pvhost, LoadException err) {
        this.pvHost = pvhost;
        this.error = err;
    }

    @Override
    public final void run() {
        MoviePlayer notifyHost = this.pvHost;
        AdPlayer.MoviePlayerListener listener = notifyHost.playerListener;
        // The position is read here, but its value is not used.
        notifyHost.getPositionMs();
        LoadException loadException = this.error;
        listener.onError(loadException);
    }
}
