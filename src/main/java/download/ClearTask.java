package download;

/**
 * Clears the retry token, then empties all queues and reschedules unless a cycle is already
 * active.
 */
public final class ClearTask implements Runnable {

    public final DownloadManager manager;

    public ClearTask(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Dropping the token makes any pending TimeoutTask do nothing.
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
