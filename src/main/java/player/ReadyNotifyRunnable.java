package player;

/**
 * Signals readiness to the listener.
 */
public final class ReadyNotifyRunnable implements Runnable {
    public final MoviePlayer pvHost;

    public ReadyNotifyRunnable(MoviePlayer pvhost) {
        this.pvHost = pvhost;
    }

    @Override
    public final void run() {
        this.pvHost.playerListener.onPrepared();
    }
}
