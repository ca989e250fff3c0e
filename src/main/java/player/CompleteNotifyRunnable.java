package player;

/**
 * Tells the listener, on the main thread, that playback reached the end, with the final position.
 */
public final class CompleteNotifyRunnable implements Runnable {
    public final MoviePlayer player;

    public CompleteNotifyRunnable(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.playerListener.onPlaybackComplete(this.player.getPositionMs());
    }
}
