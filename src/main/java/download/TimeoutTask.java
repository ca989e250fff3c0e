/*
 * Runs the delayed retry armed by schedule. It acts only if its token is still the manager's
 * pendingToken, so a retry that was replaced, or cleared by dispatchAll or ClearTask, does
 * nothing; otherwise it starts a cycle unless one is active.
 */
package download;

public final class TimeoutTask implements Runnable {

    public final DownloadManager manager;
    public final Object token;

    public TimeoutTask(DownloadManager manager, Object token) {
        this.manager = manager;
        this.token = token;
    }

    @Override
    public final void run() {
        if (this.token.equals(this.manager.pendingToken)) {
            this.manager.pendingToken = null;
            if (!this.manager.cycleActive) {
                this.manager.cycleActive = true;
                this.manager.highQueue.clear();
                this.manager.mediumQueue.clear();
                this.manager.lowQueue.clear();
                this.manager.schedule(null);
            }
        }
    }
}
