/*
 * Runs a download scheduler that turns items into ActiveDownload entries, spreads their stale
 * assets over at most three concurrent DownloadRequests, and sets itself up to retry after a
 * delay. Enqueue tasks build downloads with createDownload, append them to a queue's ready list
 * and call dispatchAll. schedule then drains the ready lists, serving the queue fed by priority 3
 * sources before the priority 2 one, and that before the priority 1 one. FailTask, RemoveTask and
 * RequeueTask hand the finished request back to schedule, which removes it and refills the freed
 * slot. pendingToken and cycleActive are shared with ClearTask and TimeoutTask, which start a
 * cycle the same way dispatchAll does.
 */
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

public final class DownloadManager {

    /**
     * Requests that currently hold a slot; schedule adds one only while fewer than maxConcurrent
     * are present, and removes the request that a completion task hands back.
     */
    public ArrayList<DownloadRequest> activeRequests;
    public final FileResolver fileResolver;
    public final HttpClient client;
    public final int maxConcurrent;
    public final HandlerThread thread;
    public Handler handler;
    public DownloadQueue highQueue;
    public DownloadQueue mediumQueue;
    public DownloadQueue lowQueue;
    /**
     * Identity token of the armed retry; a TimeoutTask acts only while its own token is still
     * stored here, so setting this to null or replacing it disarms earlier retries.
     */
    public Object pendingToken;
    /**
     * Set when a cycle starts calling schedule, and cleared by schedule once no download is ready
     * and no request is running.
     */
    public boolean cycleActive;
    public final MediaContext logger;

    public DownloadManager(MediaContext logger, FileResolver fileResolver, HttpClientImpl client) {
        // The dedicated thread's looper backs handler, on which schedule posts its delayed
        // TimeoutTask retries.
        this.thread = new HandlerThread("AuxiliaryResourceCacheDownloadManager");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.logger = logger;
        this.fileResolver = fileResolver;
        this.client = client;
        this.maxConcurrent = 3;
        this.pendingToken = null;
        this.cycleActive = false;
        this.activeRequests = new ArrayList<>();
        this.highQueue = DownloadQueue.high();
        this.mediumQueue = DownloadQueue.medium();
        this.lowQueue = DownloadQueue.low();
    }

    /**
     * Returns null when the item is gone or no asset qualifies. For a MOVIE item the primary asset
     * is left out, so assets [primary, a, b] give [a, b], while other types keep all three.
     */
    public static ActiveDownload createDownload(DownloadManager manager, WeakSource source) {
        Item item = source.resolve();
        if (item != null) {
            ArrayList<Asset> assets = new ArrayList<>();
            for (Asset asset : item.assets) {
                if (!asset.equals(item.primary)
                        || item.type != ContentType.MOVIE) {
                    assets.add(asset);
                }
            }
            if (!assets.isEmpty()) {
                return new ActiveDownload(source, manager.fileResolver, assets, manager.logger);
            }
        }
        return null;
    }

    /**
     * Clears any pending retry token; while a cycle is active, requests serving no low-queue
     * download are cancelled.
     */
    public static void dispatchAll(DownloadManager manager) {
        manager.pendingToken = null;
        if (manager.cycleActive && !manager.lowQueue.ready.isEmpty()) {
            // Cancel running transfers that serve no download of the low queue.
            for (DownloadRequest request : manager.activeRequests) {
                boolean noLowQueueDownload = true;
                for (ActiveDownload download : request.downloads) {
                    // Priority 3 marks the sources made by WeakSource.forOwner, which
                    // EnqueueOwnerTask puts in lowQueue.
                    if (download.source.priority == 3) {
                        noLowQueueDownload = false;
                        break;
                    }
                }
                if (noLowQueueDownload) {
                    Transfer transfer;
                    // finished and pendingTransfer are read and set together under the request
                    // lock, so a request that is already finished is skipped and each request is
                    // marked at most once here.
                    synchronized (request.lock) {
                        if (request.finished) {
                            continue;
                        } else {
                            transfer = request.pendingTransfer;
                            request.finished = true;
                        }
                    }
                    if (transfer != null) {
                        // postAtFrontOfQueue runs the cancel ahead of anything already queued on
                        // the transfer's handler.
                        transfer.handler.postAtFrontOfQueue(new CancelTask(transfer));
                    }
                }
            }
            return;
        } else if (manager.cycleActive) {
            // Work added while a cycle is running is left for the next schedule call made by a
            // completion task.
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
     * Frees the slot of the given request, if any, then fills free slots until three requests are
     * running or no ready download yields an asset.
     */
    public final void schedule(DownloadRequest request) {
        if (request != null) {
            this.activeRequests.remove(request);
        }
        slots:
        while (this.activeRequests.size() < this.maxConcurrent) {
            LoadException error = null;
            Asset nextAsset = null;
            // Ready lists are tried lowQueue first, then mediumQueue, then highQueue, so priority
            // 3 downloads are picked before priority 2, and priority 2 before priority 1.
            DownloadQueue queue = !this.lowQueue.ready.isEmpty() ? this.lowQueue : !this.mediumQueue.ready.isEmpty() ? this.mediumQueue : !this.highQueue.ready.isEmpty() ? this.highQueue : null;
            if (queue == null) {
                // With nothing ready and nothing running, the cycle ends and a retry is
                // armed for the first queue with waiting downloads.
                if (this.activeRequests.size() == 0) {
                    this.cycleActive = false;
                    // Only one retry is armed: its delay comes from the first queue, in the same
                    // order, that has waiting downloads, and a fresh token replaces any earlier
                    // one.
                    if (!this.lowQueue.waiting.isEmpty()) {
                        long retryDelay = this.lowQueue.retryDelay();
                        Object token = new Object();
                        this.pendingToken = token;
                        this.handler.postDelayed(new TimeoutTask(this, token), retryDelay);
                        return;
                    } else if (!this.mediumQueue.waiting.isEmpty()) {
                        long retryDelay = this.mediumQueue.retryDelay();
                        Object token = new Object();
                        this.pendingToken = token;
                        this.handler.postDelayed(new TimeoutTask(this, token), retryDelay);
                        return;
                    } else if (!this.highQueue.waiting.isEmpty()) {
                        long retryDelay = this.highQueue.retryDelay();
                        Object token = new Object();
                        this.pendingToken = token;
                        this.handler.postDelayed(new TimeoutTask(this, token), retryDelay);
                        return;
                    } else {
                        return;
                    }
                }
                // Requests are still running, so the cycle stays active and no retry is armed.
                return;
            }
            // The download is peeked, not removed, so later iterations keep drawing its remaining
            // pending assets, one request each.
            ActiveDownload download = queue.ready.peekFirst();
            if (download.source.isAlive()) {
                // Takes the first pending asset whose cache is stale (not yet downloaded); assets
                // skipped here are dropped from pending.
                while (!download.pending.isEmpty()) {
                    Asset asset = download.pending.pollFirst();
                    if (download.resolver.cacheFor(asset).isStale()) {
                        download.inProgress.add(asset);
                        nextAsset = asset;
                        break;
                    }
                }
            }
            if (nextAsset != null) {
                // An asset that is already being fetched is shared: the download joins that
                // request and the loop restarts without taking a slot, so two downloads needing an
                // equal asset produce one request holding both downloads.
                for (DownloadRequest entry : this.activeRequests) {
                    if (entry.asset.equals(nextAsset)) {
                        entry.downloads.add(download);
                        continue slots;
                    }
                }
                CacheStore cacheStore = this.fileResolver.cacheFor(nextAsset);
                DownloadRequest newRequest = new DownloadRequest(nextAsset, cacheStore, download, this.client, this);
                // A request that already holds a transfer fails with START_TWICE instead of
                // starting a second one.
                synchronized (newRequest.lock) {
                    if (newRequest.pendingTransfer != null) {
                        error = new LoadException(ErrorCode.AUXILIARY_RESOURCE_CACHE_DOWNLOADER_START_TWICE);
                    }
                }
                if (error != null) {
                    newRequest.fail(error);
                } else {
                    // The integer returned by open becomes the request size and the StartTask
                    // argument; a failed open fails the request without creating a transfer.
                    Result<Integer, LoadException> openResult = cacheStore.open();
                    if (!openResult.success) {
                        newRequest.fail(openResult.error);
                    } else {
                        int downloadedBytes = openResult.value;
                        Transfer newTransfer = new Transfer(nextAsset, newRequest, newRequest.client);
                        synchronized (newRequest.lock) {
                            newRequest.pendingTransfer = newTransfer;
                            newRequest.size = downloadedBytes;
                        }
                        newTransfer.handler.post(new StartTask(newTransfer, downloadedBytes, 0));
                    }
                }
                // The request is kept even after fail, so it holds its slot until it is handed
                // back to schedule.
                this.activeRequests.add(newRequest);
            } else {
                // No asset came out because the source was collected or every pending asset was
                // fresh, so the download leaves the ready list.
                queue.ready.pollFirst();
            }
        }
    }
}
