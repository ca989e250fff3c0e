package download;

import fetch.WeakSource;
import model.Item;

import java.util.List;

/**
 * Queues every given item at priority 1 (high queue), skipping items without downloadable assets.
 */
public final class EnqueueTask implements Runnable {

    public final DownloadManager manager;
    public final List resources;

    public EnqueueTask(DownloadManager manager, List resources) {
        this.manager = manager;
        this.resources = resources;
    }

    @Override
    public final void run() {
        boolean enqueued = false;
        for (Object obj : this.resources) {
            Item item = (Item) obj;
            // Only the item is held; no owner is attached.
            WeakSource source = new WeakSource(item, null, 1);
            ActiveDownload download = DownloadManager.createDownload(this.manager, source);
            if (download == null) {
                continue;
            }
            this.manager.highQueue.ready.addLast(download);
            enqueued = true;
        }
        // Dispatch runs once after the loop, and only if at least one download was queued.
        if (enqueued) {
            DownloadManager.dispatchAll(this.manager);
        }
    }
}
