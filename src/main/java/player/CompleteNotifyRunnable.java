package player;

/**
 * Tells the listener, on the main thread, that playback reached the end, with the final position.
 */
public final class CompleteNotifyRunnable implements Runnable {
    public final MoviePlayer pvHost;

    public CompleteNotifyRunnable(MoviePlayer pvhost) {
        this.pvHost = pvhost;
    }

    @Override
    public final void run() {
        this.pvHost.playerListener.onPlaybackComplete(this.pvHost.getPositionMs());
    }
}
