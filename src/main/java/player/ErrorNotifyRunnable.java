package player;

import common.LoadException;
import core.AdView;

/**
 * Delivers a player error to the listener on the main thread. The listener is cast to AdView.
 */
public final class ErrorNotifyRunnable implements Runnable {
    public final NotifyHost pvHost;
    public final LoadException error;

    public ErrorNotifyRunnable(NotifyHost pvhost, LoadException err) {
        this.pvHost = pvhost;
        this.error = err;
    }

    @Override
    public final void run() {
        NotifyHost notifyHost = this.pvHost;
        Player.Listener listener = notifyHost.playerListener;
        // The position is read here, but its value is not used.
        notifyHost.getPositionMs();
        LoadException loadException = this.error;
        ((AdView) listener).onError(loadException);
    }
}
