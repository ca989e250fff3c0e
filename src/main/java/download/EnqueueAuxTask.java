package download;

import fetch.WeakSource;
import model.SourceInfo;

/**
 * Queues the owner's item at priority 2 (medium queue).
 */
public final class EnqueueAuxTask implements Runnable {

    public final DownloadManager manager;
    public final SourceInfo resource;

    public EnqueueAuxTask(DownloadManager manager, SourceInfo resource) {
        this.manager = manager;
        this.resource = resource;
    }

    @Override
    public final void run() {
        // Only the owner is held, so the item is resolved through it when scheduled.
        WeakSource source = new WeakSource(null, resource, 2);
        ActiveDownload download = DownloadManager.createDownload(this.manager, source);
        if (download == null) {
            return;
        }
        this.manager.mediumQueue.ready.addLast(download);
        DownloadManager.dispatchAll(this.manager);
    }
}
