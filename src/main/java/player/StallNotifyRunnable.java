package player;

/**
 * Tells the listener that playback stalled waiting for data.
 */
public final class StallNotifyRunnable implements Runnable {
    public final MoviePlayer player;

    public StallNotifyRunnable(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.playerListener.onBufferingStart();
    }
}
