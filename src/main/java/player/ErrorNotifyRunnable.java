package player;

import evrivik.session.LoadException;

/**
 * Delivers a player error to the listener on the main thread.
 */
public final class ErrorNotifyRunnable implements Runnable {
    public final MoviePlayer player;
    public final LoadException error;

    public ErrorNotifyRunnable(MoviePlayer player, LoadException error) {
        this.player = player;
        this.error = error;
    }

    @Override
    public final void run() {
        AdPlayer.MoviePlayerListener listener = player.playerListener;
        // The position is read here, but its value is not used.
        player.getPositionMs();
        listener.onError(error);
    }
}
