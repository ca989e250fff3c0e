/*
 * Takes one cache file through a fixed order. onStart or onRangeAccepted opens a writer at an
 * offset, onData appends and grows size, and onComplete closes, commits and chooses between
 * RemoveTask and FailTask. Every end goes through finish, which closes the writer and, under lock,
 * marks the request finished and clears pendingTransfer before posting the task to the manager's
 * handler. Write errors are stored in writeError instead of being thrown, so the transfer runs on
 * and the error comes out at completion.
 */
package download;

import cache.CacheStore;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import http.download.DownloadListener;
import model.Asset;
import net.HttpClient;
import transfer.Transfer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The download of one asset into its cache file, shared by every ActiveDownload that needs it.
 * It hears its Transfer on the transfer's thread and hands the outcome to the manager's thread:
 * RemoveTask when the file is cached, FailTask on an error, RequeueTask when cancelled.
 */
public final class DownloadRequest implements DownloadListener {
    public final Object lock = new Object();
    public final Asset asset;
    public final CacheStore cache;
    public final HttpClient client;
    public final DownloadManager manager;
    public final List<ActiveDownload> downloads = new ArrayList<>();
    public boolean finished;
    public Transfer pendingTransfer;
    /**
     * Bytes in the cache file so far, counted from the writer's offset: a range starting at 100
     * followed by 50 bytes of data gives 150.
     */
    public int size;
    private OutputStream output;
    private LoadException writeError;

    public DownloadRequest(Asset asset, CacheStore cache, ActiveDownload download, HttpClient client, DownloadManager manager) {
        this.asset = asset;
        this.cache = cache;
        this.client = client;
        this.manager = manager;
        this.downloads.add(download);
    }

    /** Posted, not run, since the manager registers the request only after this returns. */
    public void fail(LoadException error) {
        finish(new FailTask(this.manager, this, error));
    }

    private void finish(Runnable task) {
        closeOutput();
        synchronized (this.lock) {
            this.finished = true;
            this.pendingTransfer = null;
        }
        this.manager.handler.post(task);
    }

    /**
     * When the writer cannot be opened, output stays null, so every later onData is dropped and
     * onComplete fails with this error.
     */
    private void begin(int offset) {
        try {
            this.output = this.cache.writerAt(offset);
            this.size = offset;
        } catch (IOException e) {
            this.writeError = new LoadException(ErrorCode.IO_FAILURE, e);
        }
    }

    private void closeOutput() {
        if (this.output == null) {
            return;
        }
        try {
            this.output.close();
        } catch (IOException e) {
            // Keeps the earlier error, so a close failure that follows a write failure does not
            // hide it.
            if (this.writeError == null) {
                this.writeError = new LoadException(ErrorCode.IO_FAILURE, e);
            }
        }
        this.output = null;
    }

    @Override
    public void onStart() {
        begin(0);
    }

    @Override
    public void onRangeAccepted(int start, int end, int wholeLength) {
        begin(start);
    }

    @Override
    public void onResume(int wholeLength) {
        // Only size changes here; no writer is opened, so any data that arrives afterwards is
        // dropped.
        this.size = wholeLength;
    }

    @Override
    public void onData(byte[] buffer, int length) {
        if (this.output == null) {
            return;
        }
        try {
            this.output.write(buffer, 0, length);
            this.size += length;
        } catch (IOException e) {
            // A write error replaces any earlier one and closes the writer, so the rest of the
            // body is dropped.
            this.writeError = new LoadException(ErrorCode.IO_FAILURE, e);
            closeOutput();
        }
    }

    @Override
    public void onComplete() {
        closeOutput();
        // The commit is tried only when nothing has failed; a failed commit becomes the error that
        // is reported.
        if (this.writeError == null && !this.cache.commit()) {
            this.writeError = new LoadException(ErrorCode.IO_FAILURE, "cannot commit " + this.cache.file);
        }
        if (this.writeError != null) {
            fail(this.writeError);
        } else {
            finish(new RemoveTask(this.manager, this));
        }
    }

    @Override
    public void onError(LoadException error) {
        fail(error);
    }

    @Override
    public void onClose() {
        finish(new RequeueTask(this.manager, this));
    }
}
