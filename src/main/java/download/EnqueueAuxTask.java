/*
 * Wraps an owner in a priority 2 WeakSource that holds no item, turns it into an ActiveDownload,
 * appends that to the manager's mediumQueue and calls dispatchAll; an owner that yields no assets
 * is dropped.
 */
package download;

import fetch.WeakSource;
import model.SourceInfo;

public final class EnqueueAuxTask implements Runnable {

    public final DownloadManager manager;
    public final SourceInfo owner;

    public EnqueueAuxTask(DownloadManager manager, SourceInfo owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public final void run() {
        WeakSource source = new WeakSource(null, this.owner, 2);
        ActiveDownload download = DownloadManager.createDownload(this.manager, source);
        if (download == null) {
            return;
        }
        this.manager.mediumQueue.ready.addLast(download);
        DownloadManager.dispatchAll(this.manager);
    }
}
