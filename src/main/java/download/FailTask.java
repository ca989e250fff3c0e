/*
 * Handles a failed DownloadRequest for every download attached to it. The asset moves from
 * inProgress to failed, the error is logged for that asset, and the download is parked on the
 * waiting list of the queue that matches its source priority. Finally schedule receives the
 * request, so it leaves activeRequests and its slot is reused.
 */
package download;

import evrivik.session.LoadException;
import fetch.PriorityNames;
import media.MediaContext;
import model.Asset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FailTask implements Runnable {

    public final LoadException error;
    public final DownloadManager manager;
    public final DownloadRequest request;

    public FailTask(DownloadManager manager,DownloadRequest request,LoadException error) {
        this.manager = manager;
        this.request = request;
        this.error = error;
    }

    @Override
    public final void run() {
        for (ActiveDownload download : this.request.downloads) {
            DownloadQueue queue;
            Asset asset = this.request.asset;
            download.inProgress.remove(asset);
            download.failed.add(asset);
            // Once a download has reported, later failures are still recorded as failed but no
            // longer logged; errorLog is created only on first use.
            if (!download.errorReported) {
                if (download.errorLog == null) {
                    download.errorLog = new HashMap<>();
                }
                if (!download.errorLog.containsKey(asset)) {
                    download.errorLog.put(asset, new ArrayList<>());
                }
                List<String> errors = download.errorLog.get(asset);
                // failureCount spans all assets of the download, while errors holds one asset's
                // messages; if asset B failed 3 times before asset A's tenth failure, the report
                // shows 13.
                download.failureCount++;
                errors.add(String.format("[Download %s failed with DetailedError: %s]", asset.url, this.error.describe()));
                // After ten failures of one asset the collected errors are reported once.
                if (errors.size() >= 10) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("[");
                    for (String entry : errors) {
                        builder.append(entry);
                        builder.append(",");
                    }
                    String message = String.format("auxiliary resource cache download error is occurred %d times for ad %s. errors: %s",
                            download.failureCount, download.adId, builder.append("]").toString());
                    MediaContext.reportError(message);
                    download.errorReported = true;
                    download.errorLog = null;
                }
            }
            int priority = download.source.priority;
            // Priorities 1, 2 and 3 map to highQueue, mediumQueue and lowQueue; any other value
            // throws, so the remaining downloads are not handled and schedule is not called.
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
                default:
                    throw new RuntimeException(String.format("Unknown DownloadRequesterPriority: %s", PriorityNames.describe(priority)));
            }
            // Waiting lists are what schedule uses to choose the retry delay once nothing is
            // ready.
            queue.waiting.add(download);
        }
        this.manager.schedule(this.request);
    }
}
