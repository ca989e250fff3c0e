/*
 * Puts a request's asset back at the end of each attached download's pending list and hands the
 * request to schedule, so the asset is tried again later in the cycle.
 */
package download;

import fetch.PriorityNames;

public final class RequeueTask implements Runnable {

    public final DownloadManager manager;
    public final DownloadRequest request;

    public RequeueTask(DownloadManager manager, DownloadRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void run() {
        for (ActiveDownload download : this.request.downloads) {
            DownloadQueue queue;
            // A download with nothing pending was dropped from its queue, so put it back in front.
            if (download.pending.isEmpty()) {
                int priority = download.source.priority;
                switch (priority) {
                    case 1:
                        queue = this.manager.highQueue;
                        break;
                    case 2:
                        queue = this.manager.mediumQueue;
                        break;
                    case 3:
                        queue = this.manager.lowQueue;
                        break;
                    // Only priorities 1 to 3 have queues; any other value throws before schedule
                    // runs.
                    default:
                        throw new RuntimeException(String.format("Unknown DownloadRequesterPriority: %s", PriorityNames.describe(priority)));
                }
                // addFirst makes this download the next one that schedule peeks in its ready list.
                queue.ready.addFirst(download);
            }
            download.inProgress.remove(this.request.asset);
            // The asset goes last, so any other pending assets of the download are tried before
            // it.
            download.pending.addLast(this.request.asset);
        }
        this.manager.schedule(this.request);
    }
}
