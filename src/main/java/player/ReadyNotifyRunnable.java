package player;

import core.AdView;

/**
 * Signals readiness to the listener, which is cast to AdView.
 */
public final class ReadyNotifyRunnable implements Runnable {
    public final NotifyHost pvHost;

    public ReadyNotifyRunnable(NotifyHost pvhost) {
        this.pvHost = pvhost;
    }

    @Override
    public final void run() {
        ((AdView) this.pvHost.playerListener).onReady();
    }
}
