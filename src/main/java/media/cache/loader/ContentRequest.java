/*
 * Feeds a reader from a cache file that a download may still be filling, then switches to bytes
 * handed over live by the downloader once the reader catches up. The download side reports its
 * start, growth and end through onDownloadStarted, onDataReceived and onStreamEnded. fetchMore
 * opens the file at currentOffset, and loadNextChunk and onDataRead then form a loop that posts
 * reads of up to 8192 bytes and advances currentOffset. Each delivered chunk becomes a
 * DataReadCallback and each failure a LoadException, both sent through the CacheLoader.
 */
package media.cache.loader;

import android.os.Handler;

import dispatch.Dispatcher;
import request.LoadRequest;
import request.ProgressObserver;
import request.RequestController;
import request.ResumeTask;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

import file.ReadTask;
import file.DataFile;

import common.Result;

import cache.CacheStore;

import source.SourceInfo;

/**
 * Streams a resource from its cache file while the download may still be growing. All offset and
 * flag fields are guarded by lock, and errors and chunks are posted to the CacheLoader's handler
 * outside it.
 */
public final class ContentRequest implements Loader, ProgressObserver, DataFile.ReadCallback {

    public final CacheStore cacheStore;
    public final SourceInfo resource;
    public final Listener callback;
    /**
     * Set by fetchMore from cacheStore.open; onDataRead ignores any read whose DataFile is not
     * this one.
     */
    public DataFile dataFile;

    public final Object lock = new Object();

    /**
     * Set by the first fetchMore; loadNextChunk does nothing until then, and later fetchMore calls
     * return early.
     */
    public boolean started;
    /**
     * True once the download has finished.
     */
    public boolean complete;
    /**
     * Offset in the resource of the next byte to hand on.
     */
    public int currentOffset;
    /**
     * Number of bytes known to be in the cache file.
     */
    public int downloadedLength;
    /**
     * Set once the reader has delivered through the end of a finished download; it stops both
     * loadNextChunk and fetchMore.
     */
    public boolean endReached;
    /**
     * True while disk reads drive delivery; false when the reader has caught up with an unfinished
     * download, which lets onDataReceived hand live bytes straight on.
     */
    public boolean loading;
    /**
     * Set by onNotifyRequested or onDownloadStarted and cleared by the fetchMore that acts on it.
     */
    public boolean notifyPending;
    public LoadRequest loadRequest;

    /**
     * The callback is declared as a CacheLoader and cast back to one wherever errors or events are
     * posted. loading starts true until fetchMore decides otherwise.
     */
    public ContentRequest(CacheStore cacheStore, SourceInfo resource, CacheLoader callback, Dispatcher dispatcher) {
        this.cacheStore = cacheStore;
        this.resource = resource;
        this.callback = callback;
        this.dataFile = null;
        this.started = false;
        this.complete = false;
        this.currentOffset = 0;
        this.downloadedLength = 0;
        this.endReached = false;
        this.loading = true;
        this.notifyPending = false;
        this.loadRequest = null;
    }

    /**
     * Marks the download finished; if the reader already sits at downloadedLength, delivery ends
     * here rather than waiting for a final empty read.
     */
    @Override
    public void onStreamEnded() {
        synchronized (lock) {
            complete = true;
            if (currentOffset == downloadedLength) {
                endReached = true;
            }
        }
    }

    /**
     * Copies the download's state under lock but tests a snapshot of the reader's offset, so the
     * error or the FetchMoreCallback is posted outside lock. Example: complete with length 1000
     * and currentOffset 1200 posts the exceed error.
     */
    @Override
    public void onDownloadStarted(int length, boolean complete, RequestController.ChildRequest loadRequest, boolean notifyPending) {
        int currentOffsetSnapshot;
        synchronized (lock) {
            currentOffsetSnapshot = currentOffset;
            this.complete = complete;
            downloadedLength = length;
            this.notifyPending = notifyPending;
            this.loadRequest = loadRequest;
        }

        // The download is finished, yet the requested offset lies past its end
        if (complete && currentOffsetSnapshot > length) {
            ((CacheLoader) callback).postError(new LoadException(
                    ErrorCode.MOVIE_FILE_IO_MEDIATOR_PREPARE_REQUESTED_OFFSET_EXCEED_DOWNLOADED_LENGTH_NOT_FULL_CACHED,
                    String.format("CcId: %s, Requested offset: %d, Downloaded file size: %d",
                            resource.adInfo.contentId.value, currentOffsetSnapshot, length), null, null));
        } else {
            // The event goes to the loader's handler; with no handler it is dropped, and an
            // IllegalStateException from posting is swallowed too.
            CacheLoader loader = (CacheLoader) callback;
            FetchMoreCallback event = new FetchMoreCallback();
            Handler handler = loader.handler;
            if (handler != null) {
                try {
                    handler.post(new CallbackRunnable(loader, event));
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    /**
     * Completion of a disk read posted by loadNextChunk. It advances currentOffset by length and
     * posts the bytes with the offset they started at. It then always calls loadNextChunk, even
     * after an error or a read from another DataFile.
     */
    public void onDataRead(DataFile dataFile, byte[] buffer, int length) {
        LoadException errorEvent = null;
        int offset = 0;
        boolean didWork = false;

        synchronized (lock) {
            // A read from any other DataFile leaves didWork false, so nothing is posted for it.
            if (this.dataFile == dataFile) {
                didWork = true;
                offset = currentOffset;

                if (length < 0) {
                    errorEvent = new LoadException(
                            ErrorCode.MOVIE_FILE_IO_MEDIATOR_RECEIVE_DATA_FROM_DISK_NEGATIVE_SIZE,
                            String.format("CcId: %s, Current offset: %d, Downloaded file size: %d, length: %d",
                                    resource.adInfo.contentId.value, currentOffset, downloadedLength, length));
                } else {
                    // currentOffset moves now, but the checks below test offset, the value before
                    // this read.
                    currentOffset = offset + length;

                    // The end is reached only by a read that started exactly at the length of a
                    // finished download. Example: complete with downloadedLength 100, a read at
                    // offset 100 returns 0 bytes, so endReached is set and no chunk is posted.
                    if (!complete || offset != downloadedLength) {
                        if (offset > downloadedLength) {
                            errorEvent = new LoadException(
                                    ErrorCode.MOVIE_FILE_IO_MEDIATOR_RECEIVE_DATA_FROM_DISK_CURRENT_OFFSET_EXCEED_DOWNLOADED_LENGTH,
                                    String.format("CcId: %s, Current offset: %d, Downloaded file size: %d",
                                            resource.adInfo.contentId.value, currentOffset, downloadedLength), null, null);
                        }
                    } else {
                        endReached = true;
                    }
                }
            }
        }

        if (errorEvent != null) {
            ((CacheLoader) callback).postError(errorEvent);
        } else if (didWork && length > 0) {
            // Empty reads post nothing; the buffer is handed on from index 0 together with the
            // offset the read started at.
            CacheLoader loader = (CacheLoader) callback;
            DataReadCallback event = new DataReadCallback(loader, this, length, 0, offset, buffer);
            Handler handler = loader.handler;
            if (handler != null) {
                try {
                    handler.post(new CallbackRunnable(loader, event));
                } catch (IllegalStateException ignored) {
                }
            }
        }

        // loadNextChunk's own checks decide whether another read follows.
        loadNextChunk();
    }

    /**
     * Posts the next disk read on the DataFile's handler, or decides that reading must pause. It
     * returns at once after endReached or before fetchMore has run.
     */
    public void loadNextChunk() {
        LoadException errorEvent = null;

        synchronized (lock) {
            if (endReached || !started) {
                return;
            }

            boolean canReadMore;
            int toRead;

            // Reading goes on while bytes remain on disk, and also at the end of a finished
            // download: then toRead is 0 and the resulting empty read sets endReached in
            // onDataRead.
            if (complete || currentOffset < downloadedLength) {
                canReadMore = true;
            } else {
                if (currentOffset != downloadedLength) {
                    errorEvent = new LoadException(
                            ErrorCode.MOVIE_FILE_IO_MEDIATOR_SHOULD_LOAD_FROM_DISK_CURRENT_OFFSET_EXCEED_DOWNLOADED_LENGTH,
                            String.format("CcId: %s, Current offset: %d, Downloaded file size: %d",
                                    resource.adInfo.contentId.value, currentOffset, downloadedLength), null, null);
                    canReadMore = false;
                } else {
                    // Caught up with an unfinished download: no read is posted, and onDataReceived
                    // delivers new bytes directly.
                    loading = false;
                    canReadMore = false;
                }
            }

            if (canReadMore) {
                loading = true;
                DataFile df = dataFile;
                synchronized (lock) {
                    // Reads are capped at 8192 bytes. Example: downloadedLength 20000 and
                    // currentOffset 16384 give remaining 3616, so 3616 bytes are requested.
                    int remaining = downloadedLength - currentOffset;
                    toRead = Math.min(remaining, 8192);
                }
                df.handler.post(new ReadTask(df, toRead));
            }
        }

        if (errorEvent != null) {
            ((CacheLoader) callback).postError(errorEvent);
        }
    }

    /**
     * Opens the cache file at currentOffset with this object as read callback, may resume the
     * request controller, then starts the read loop.
     */
    public void fetchMore() {
        LoadException errorEvent = null;
        boolean ok;
        boolean shouldNotify;

        synchronized (lock) {
            // Later calls, and calls after the end, return here, so only the first call opens the
            // file.
            if (started || endReached) {
                return;
            }
            started = true;

            if (complete || currentOffset < downloadedLength) {
                loading = true;
                // On failure the error is posted and the method returns before the read loop,
                // although loading stays true.
                Result<DataFile, LoadException> result = cacheStore.open(currentOffset, ContentRequest.this);
                if (result.success) {
                    dataFile = result.value;
                } else {
                    errorEvent = result.error;
                }
            } else {
                if (currentOffset != downloadedLength) {
                    errorEvent = new LoadException(
                            ErrorCode.MOVIE_FILE_IO_MEDIATOR_START_LOADING_CURRENT_OFFSET_EXCEED_DOWNLOADED_LENGTH,
                            String.format("CcId: %s, Current offset: %d, Downloaded file size: %d",
                                    resource.adInfo.contentId.value, currentOffset, downloadedLength), null, null);
                } else {
                    // Already caught up with an unfinished download: no file is opened, and
                    // onDataReceived feeds live bytes instead.
                    loading = false;
                }
            }
            // Captured under lock; it decides whether loadNextChunk runs at the end.
            ok = loading;

            // A pending notify is consumed here, so only one fetchMore acts on it.
            shouldNotify = notifyPending && started;
            if (shouldNotify) {
                notifyPending = false;
            }
        }

        if (errorEvent != null) {
            ((CacheLoader) callback).postError(errorEvent);
            return;
        } else if (!shouldNotify) {
            // no notify needed
        } else {
            // The controller's state is checked and changed under the controller's own lock. A
            // ResumeTask is posted to its dispatcher only when the state was 3, and the state is
            // set to 1 here, so a repeated notify cannot post a second resume.
            RequestController controller = ((RequestController.ChildRequest) loadRequest).controller;
            boolean fire;
            synchronized (controller.lock) {
                if (controller.state != 3) {
                    fire = false;
                } else {
                    controller.state = 1;
                    fire = true;
                }
            }
            if (fire) {
                Dispatcher dispatcher = controller.dispatcher;
                dispatcher.handler.post(new ResumeTask(dispatcher));
            }
        }

        if (ok) {
            loadNextChunk();
        }
    }

    /**
     * Bytes just written by the download, with their offset from the head of the resource. They
     * must start at or after downloadedLength, or a mismatch error is posted.
     */
    @Override
    public void onDataReceived(byte[] buffer, int offset, int size, int offsetFromResourceFileHead) {
        LoadException errorEvent = null;

        synchronized (lock) {
            if (size < 0) {
                errorEvent = new LoadException(
                        ErrorCode.MOVIE_FILE_IO_MEDIATOR_ON_DOWNLOAD_DATA_DOWNLOADED_FILE_LENGTH_NEGATIVE,
                        String.format("CcId: %s, Downloaded file size: %d, offsetFromStartByteInclusive: %d, size: %d, offsetFromResourceFileHead: %d",
                                resource.adInfo.contentId.value, downloadedLength, offset, size, offsetFromResourceFileHead), null, null);
            } else if (downloadedLength > offsetFromResourceFileHead) {
                errorEvent = new LoadException(
                        ErrorCode.MOVIE_FILE_IO_MEDIATOR_ON_DOWNLOAD_DATA_DOWNLOADED_FILE_LENGTH_MISMATCH,
                        String.format("CcId: %s, Downloaded file size: %d, Received data offset: %d",
                                resource.adInfo.contentId.value, downloadedLength, offsetFromResourceFileHead), null, null);
            } else {
                // When the reader has caught up and is idle, the bytes go straight to the loader
                // instead of through the disk, and both offsets advance together. Example:
                // currentOffset and downloadedLength at 4096, with 1024 bytes arriving at 4096,
                // move both to 5120 and post a DataReadCallback carrying the buffer and its
                // offsets.
                if (started && !loading) {
                    if (currentOffset != offsetFromResourceFileHead) {
                        errorEvent = new LoadException(
                                ErrorCode.MOVIE_FILE_IO_MEDIATOR_ON_DOWNLOAD_DATA_CURRENT_OFFSET_MISMATCH,
                                String.format("CcId: %s, Current offset: %d, Received data offset: %d",
                                        resource.adInfo.contentId.value, currentOffset, offsetFromResourceFileHead), null, null);
                    } else {
                        currentOffset += size;
                        downloadedLength = currentOffset;
                    }
                } else {
                    // While disk reads are still running or fetchMore has not run, only the known
                    // length grows. The return leaves the method without posting, and a later disk
                    // read picks the bytes up from the file.
                    downloadedLength = offsetFromResourceFileHead + size;
                    return;
                }
            }
        }

        if (errorEvent != null) {
            ((CacheLoader) callback).postError(errorEvent);
        } else {
            CacheLoader loader = (CacheLoader) callback;
            DataReadCallback event = new DataReadCallback(loader, this, size, offset, offsetFromResourceFileHead, buffer);
            Handler handler = loader.handler;
            if (handler != null) {
                try {
                    handler.post(new CallbackRunnable(loader, event));
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    @Override
    public void onNotifyRequested() {
        synchronized (lock) {
            // Consumed by the next fetchMore, which then resumes the controller.
            notifyPending = true;
        }
    }

    @Override
    public boolean isStarted() {
        synchronized (lock) {
            return started;
        }
    }
}
