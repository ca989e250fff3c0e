/*
 * VideoReadyTask posts this to the main handler once the first frame has been rendered and the
 * player is in PAUSE.
 */
package player;

/**
 * Signals readiness to the listener.
 */
public final class ReadyNotifyRunnable implements Runnable {
    public final MoviePlayer player;

    public ReadyNotifyRunnable(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.playerListener.onPrepared();
    }
}
