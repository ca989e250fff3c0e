package download;

import android.os.Handler;
import android.os.HandlerThread;

import net.HttpClient;
import net.HttpClientImpl;
import media.MediaContext;
import core.ContentType;
import fetch.WeakSource;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import model.Asset;
import model.Item;
import files.FileResolver;
import common.Result;
import cache.CacheStore;
import transfer.CancelTask;
import transfer.StartTask;
import transfer.Transfer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs at most three concurrent requests fed from high, medium and low queues, merging downloads
 * that need the same asset.
 */
public final class DownloadManager {

    public ArrayList activeRequests;
    public final FileResolver fileResolver;
    public final HttpClient client;
    public final int maxConcurrent;
    public final HandlerThread thread;
    public Handler handler;
    public DownloadQueue highQueue;
    public DownloadQueue mediumQueue;
    public DownloadQueue lowQueue;
    public Object pendingToken;
    public boolean cycleActive;
    public final MediaContext logger;

    public DownloadManager(MediaContext logger, FileResolver fileResolver, HttpClientImpl client) {
        this.thread = new HandlerThread("AuxiliaryResourceCacheDownloadManager");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.logger = logger;
        this.fileResolver = fileResolver;
        this.client = client;
        this.maxConcurrent = 3;
        this.pendingToken = null;
        this.cycleActive = false;
        this.activeRequests = new ArrayList();
        this.highQueue = DownloadQueue.high();
        this.mediumQueue = DownloadQueue.medium();
        this.lowQueue = DownloadQueue.low();
    }

    /**
     * Returns null when the item is gone or has no assets to fetch, so callers skip queuing.
     */
    public static ActiveDownload createDownload(DownloadManager manager, WeakSource source) {
        Object obj = null;
        Item item = source.resolve();
        if (item != null) {
            ArrayList assets = new ArrayList();
            for (Object obj2 : item.assets) {
                Asset asset = (Asset) obj2;
                // The primary asset of a MOVIE item is left out; every other asset is kept.
                if (!(!asset.equals(item.primary)
                        || item.type != ContentType.MOVIE)) {
                    obj2 = null;
                }
                if (obj2 != null) {
                    assets.add(obj2);
                }
            }
            if (!assets.isEmpty()) {
                return new ActiveDownload(source, manager.fileResolver, assets, manager.logger);
            }
        }
        return (ActiveDownload) obj;
    }

    /**
     * Clears any pending retry token; while a cycle is active, requests serving no low-queue
     * download are cancelled.
     */
    public static void dispatchAll(DownloadManager manager) {
        manager.pendingToken = null;
        if (manager.cycleActive && !manager.lowQueue.ready.isEmpty()) {
            // Cancel running transfers that serve no download of the low queue.
            Iterator iterator = manager.activeRequests.iterator();
            while (iterator.hasNext()) {
                DownloadRequest request = (DownloadRequest) iterator.next();
                boolean noLowQueueDownload = true;
                Iterator iterator2 = request.downloads.iterator();
                while (true) {
                    if (!iterator2.hasNext()) {
                        break;
                    } else if (((ActiveDownload) iterator2.next()).source.priority == 3) {
                        noLowQueueDownload = false;
                        break;
                    } else {
                    }
                }
                if (noLowQueueDownload) {
                    Transfer sourceTransfer;
                    // The lock makes finishing and reading the transfer atomic, so each request is
                    // cancelled at most once.
                    synchronized (request.lock) {
                        if (request.finished) {
                            continue;
                        } else {
                            sourceTransfer = request.pendingTransfer;
                            request.finished = true;
                        }
                    }
                    if (sourceTransfer != null) {
                        // Cancel goes to the front so it runs before queued transfer work.
                        sourceTransfer.handler.postAtFrontOfQueue(new CancelTask(sourceTransfer));
                    }
                }
            }
            return;
        } else if (manager.cycleActive) {
            return;
        } else {
            // No cycle active yet: empty the queues and reschedule once, marking a cycle
            // active.
            manager.cycleActive = true;
            manager.highQueue.clear();
            manager.mediumQueue.clear();
            manager.lowQueue.clear();
            manager.schedule(null);
        }
    }

    /**
     * Frees the slot of a finished request, then starts work until three requests are active or
     * nothing is ready.
     */
    public final void schedule(DownloadRequest request) {
        if (request != null) {
            this.activeRequests.remove(request);
        }
        loop0:
        while (this.activeRequests.size() < this.maxConcurrent) {
            LoadException error = null;
            Asset source = null;
            // The low queue is checked first, then medium, then high.
            DownloadQueue queue = !this.lowQueue.ready.isEmpty() ? this.lowQueue : !this.mediumQueue.ready.isEmpty() ? this.mediumQueue : !this.highQueue.ready.isEmpty() ? this.highQueue : null;
            if (queue == null) {
                // With nothing ready and nothing running, the cycle ends and a retry is
                // armed for the first queue with waiting downloads.
                if (this.activeRequests.size() == 0) {
                    this.cycleActive = false;
                    if (!this.lowQueue.waiting.isEmpty()) {
                        long retryDelay = this.lowQueue.retryDelay();
                        Object token = new Object();
                        this.pendingToken = token;
                        // The new token makes any earlier TimeoutTask stale.
                        this.handler.postDelayed(new TimeoutTask(this, token), retryDelay);
                        return;
                    } else if (!this.mediumQueue.waiting.isEmpty()) {
                        long retryDelay2 = this.mediumQueue.retryDelay();
                        Object token2 = new Object();
                        this.pendingToken = token2;
                        this.handler.postDelayed(new TimeoutTask(this, token2), retryDelay2);
                        return;
                    } else if (!this.highQueue.waiting.isEmpty()) {
                        long retryDelay3 = this.highQueue.retryDelay();
                        Object token3 = new Object();
                        this.pendingToken = token3;
                        this.handler.postDelayed(new TimeoutTask(this, token3), retryDelay3);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }
            ActiveDownload download = (ActiveDownload) queue.ready.peekFirst();
            if (download.source.isAlive()) {
                // Takes the first pending asset whose cache is stale (not yet downloaded); assets
                // skipped here are dropped from pending.
                while (!download.pending.isEmpty()) {
                    Asset asset = (Asset) download.pending.pollFirst();
                    if (download.resolver.cacheFor(asset).isStale()) {
                        download.inProgress.add(asset);
                        source = asset;
                        break;
                    }
                }
            }
            if (source != null) {
                Iterator iterator = this.activeRequests.iterator();
                DownloadRequest entry;
                while (iterator.hasNext()) {
                    entry = (DownloadRequest) iterator.next();
                    // An asset already being fetched gets this download attached instead of a
                    // second request.
                    if (entry.asset.equals(source)) {
                        entry.downloads.add(download);
                        continue loop0;
                    }
                }
                CacheStore cacheStore = this.fileResolver.cacheFor(source);
                DownloadRequest newEntry2 = new DownloadRequest(source, cacheStore, download, this.client, this);
                synchronized (newEntry2.lock) {
                    if (newEntry2.pendingTransfer != null) {
                        // A fresh request already holding a transfer is treated as started twice
                        // and fails.
                        error = new LoadException(ErrorCode.AUXILIARY_RESOURCE_CACHE_DOWNLOADER_START_TWICE);
                    }
                }
                if (error != null) {
                    newEntry2.fail(error);
                } else {
                    Result<Integer, LoadException> estimateResult = cacheStore.open();
                    if (!estimateResult.success) {
                        newEntry2.fail(estimateResult.error);
                    } else {
                        int estimatedSize = (Integer) estimateResult.value;
                        Transfer newTransfer = new Transfer(source, newEntry2, newEntry2.client);
                        synchronized (newEntry2.lock) {
                            newEntry2.pendingTransfer = newTransfer;
                            newEntry2.size = estimatedSize;
                        }
                        // Size and transfer are set under the lock before the start is posted, so
                        // the transfer sees both.
                        newTransfer.handler.post(new StartTask(newTransfer, estimatedSize, 0));
                    }
                }
                this.activeRequests.add(newEntry2);
            } else {
                // A dead source or empty pending list removes the download from the ready queue,
                // and the loop tries the next one.
                queue.ready.pollFirst();
            }
        }
    }
}
