package player;

/**
 * Tells the listener that playback stalled waiting for data.
 */
public final class StallNotifyRunnable implements Runnable {
    public final MoviePlayer pvHost;

    public StallNotifyRunnable(MoviePlayer pvhost) {
        this.pvHost = pvhost;
    }

    @Override
    public final void run() {
        this.pvHost.playerListener.onBufferingStart();
    }
}
