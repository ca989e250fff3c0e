package download;

import fetch.WeakSource;
import model.Item;

import java.util.List;

/**
 * Builds a priority 1 WeakSource holding each item but no owner, appends each item's
 * ActiveDownload to highQueue, and calls dispatchAll once after the loop.
 */
public final class EnqueueTask implements Runnable {

    public final DownloadManager manager;
    public final List<Item> items;

    public EnqueueTask(DownloadManager manager, List<Item> items) {
        this.manager = manager;
        this.items = items;
    }

    @Override
    public final void run() {
        boolean enqueued = false;
        for (Item item : this.items) {
            WeakSource source = new WeakSource(item, null, 1);
            ActiveDownload download = DownloadManager.createDownload(this.manager, source);
            if (download == null) {
                continue;
            }
            this.manager.highQueue.ready.addLast(download);
            // Items without qualifying assets are skipped; if none qualify, dispatchAll is not
            // called at all.
            enqueued = true;
        }
        if (enqueued) {
            DownloadManager.dispatchAll(this.manager);
        }
    }
}
