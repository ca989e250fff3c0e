package download;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One priority's downloads: ready ones are scheduled in order; waiting ones had a failure and are
 * retried in the next cycle.
 */
public final class DownloadQueue {
    private static final long RETRY_DELAY_MILLIS = 10000;

    public final ArrayDeque<ActiveDownload> ready = new ArrayDeque<>();
    public final Set<ActiveDownload> waiting = new LinkedHashSet<>();

    public static DownloadQueue high() {
        return new DownloadQueue();
    }

    public static DownloadQueue medium() {
        return new DownloadQueue();
    }

    public static DownloadQueue low() {
        return new DownloadQueue();
    }

    public long retryDelay() {
        return RETRY_DELAY_MILLIS;
    }

    /**
     * Starts a new cycle: each waiting download is ready again, with its failed assets pending.
     */
    public void clear() {
        for (ActiveDownload download : this.waiting) {
            download.pending.addAll(download.failed);
            download.failed.clear();
            if (!this.ready.contains(download)) {
                this.ready.addLast(download);
            }
        }
        this.waiting.clear();
    }
}
