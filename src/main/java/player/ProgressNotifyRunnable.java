package player;

import core.AdView;

/**
 * Reports the current position in milliseconds to the listener on the main thread.
 */
public final class ProgressNotifyRunnable implements Runnable {
    public final NotifyHost pvHost;

    public ProgressNotifyRunnable(NotifyHost pvhost) {
        this.pvHost = pvhost;
    }

    @Override
    public final void run() {
        NotifyHost notifyHost = this.pvHost;
        Player.Listener listener = notifyHost.playerListener;
        int ms = notifyHost.getPositionMs();
        ((AdView) listener).onProgress(ms);
    }
}
