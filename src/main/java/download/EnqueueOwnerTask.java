/*
 * Wraps an owner with WeakSource.forOwner (priority 3), appends the resulting download to
 * lowQueue, which schedule serves first, and calls dispatchAll; an owner that yields no assets is
 * dropped.
 */
package download;

import fetch.WeakSource;
import model.SourceInfo;

public final class EnqueueOwnerTask implements Runnable {

    public final DownloadManager manager;
    public final SourceInfo owner;

    public EnqueueOwnerTask(DownloadManager manager, SourceInfo owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public final void run() {
        WeakSource source = WeakSource.forOwner(this.owner);
        ActiveDownload download = DownloadManager.createDownload(this.manager, source);
        if (download == null) {
            return;
        }
        this.manager.lowQueue.ready.addLast(download);
        DownloadManager.dispatchAll(this.manager);
    }
}
