package transfer;

import http.download.CleanupTask;

/**
 * Cancels a transfer: its request hears onClose and the transfer's thread ends.
 */
public final class CancelTask implements Runnable {
    public final Transfer transfer;

    public CancelTask(Transfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void run() {
        new CleanupTask(this.transfer.client).run();
    }
}
