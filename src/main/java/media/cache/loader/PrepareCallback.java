/*
 * Starts a load for the session: it replaces the formats, buffer and request with fresh ones and
 * then takes one of two paths based on whether the cache store reports itself stale. A current
 * cache marks the request complete at the loaded size and schedules a fetch on the loader's
 * handler; a stale cache resets the offset to 0 and hands the request to the dispatcher's handler
 * for downloading. Any failure along the way goes through failWithError.
 */
package media.cache.loader;

import android.os.Handler;

import dispatch.DispatchTask;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

import util.ByteReader;
import common.Result;

import callback.Callback;

public final class PrepareCallback implements Callback {
    public final CacheLoader owner;

    public PrepareCallback(CacheLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void invoke(Object obj) {
        LoaderSession session = (LoaderSession) obj;
        session.formats = new TrackFormats(owner.logger);
        session.buffer = new ByteReader();
        session.request = new ContentRequest(owner.cacheStore,
                owner.sourceInfo,
                owner,
                owner.scheduler);
        final Result result;
        // A cache that is not stale is read from disk without a download.
        if (!owner.cacheStore.isStale()) {
            Result fileSizeResult = owner.cacheStore.load();
            if (!fileSizeResult.success) {
                result = Result.failure(fileSizeResult.error);
            } else {
                // The loaded value is the file size; e.g. 1048576 marks the request complete with
                // 1048576 bytes downloaded from offset 0.
                int fileSize = (Integer) fileSizeResult.value;
                int offset = 0;
                if (fileSize >= 0) {
                    // Written under the request's lock because the request is read by other
                    // threads, such as the dispatcher's.
                    synchronized (session.request.lock) {
                        session.request.complete = true;
                        session.request.currentOffset = offset;
                        session.request.downloadedLength = fileSize;
                    }
                    // Load the media with the offset.
                    FetchMoreCallback fetchCallback = new FetchMoreCallback();
                    Handler handler = owner.handler;
                    if (handler != null) {
                        try {
                            // The fetch runs later on the loader handler, after the request fields
                            // above are in place; with no handler nothing is posted.
                            handler.post(new CallbackRunnable(owner, fetchCallback));
                        } catch (IllegalStateException e) {
                        }
                    }
                    result = Result.success(null);
                } else {
                    // Invalid request offset.
                    LoadException error = new LoadException(ErrorCode.MOVIE_FILE_IO_MEDIATOR_PREPARE_REQUESTED_OFFSET_EXCEED_DOWNLOADED_LENGTH_FULL_CACHED,
                            String.format("CcId: %s, Requested offset: %d, Downloaded file size: %d",
                                    owner.sourceInfo.adInfo.contentId.value,
                                    offset,
                                    fileSize),
                            null,
                            null);
                    result = Result.failure(error);
                }
            }
        } else {
            synchronized (session.request.lock) {
                session.request.currentOffset = 0;
            }
            // submit loading
            owner.scheduler.handler.post(new DispatchTask(owner.scheduler, owner.sourceInfo, session.request));
            result = Result.success(null);
        }
        if (!result.success) {
            owner.failWithError(session, result.error);
        }
    }
}
