/*
 * Runs again and again on the dispatcher's handler and keeps the connection, streams and byte
 * count in its fields between runs. The first run opens the connection, checks the status, opens
 * the store and starts writing at offset 0. Every run then copies one read of up to 8192 bytes
 * into the partial file and reports it. A run ends in one of three ways: it posts itself again, it
 * parks its controller in the dispatcher's paused list, or it calls close() and then commits or
 * posts an error to the loader.
 */
package dispatch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cache.CacheStore;
import common.Result;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import media.cache.loader.CacheLoader;
import media.cache.loader.ContentRequest;
import request.RequestController;
import source.SourceInfo;

/**
 * Downloads the source's movie into its cache store's partial file on the dispatcher thread, one
 * block per run, telling the request about each block; the file becomes the cache file at the end.
 * Until the request has started reading, the download pauses after each block (controller state
 * 3) and asks the request to resume it once it starts (ResumeTask).
 */
public final class DispatchTask implements Runnable {
    public final Dispatcher dispatcher;
    public final SourceInfo source;
    public final ContentRequest request;
    public final RequestController controller;
    /**
     * Null until the first run; a null connection is what marks a run as the first.
     */
    public HttpURLConnection connection;
    public InputStream in;
    public OutputStream out;
    /**
     * Bytes written so far, which is also the offset of the next block: a first read of 8192 bytes
     * is reported at 0, and the next one at 8192.
     */
    public int received;

    public DispatchTask(Dispatcher dispatcher, SourceInfo source, ContentRequest request) {
        this.dispatcher = dispatcher;
        this.source = source;
        this.request = request;
        this.controller = new RequestController(dispatcher, this);
    }

    @Override
    public final void run() {
        CacheStore store = request.cacheStore;
        try {
            if (connection == null) {
                connection = (HttpURLConnection) new URL(source.item.primary.url).openConnection();
                // Any 2xx passes, e.g. 200 or 206 (206 / 100 is 2); a 304 or 404 closes the task
                // and fails.
                if (connection.getResponseCode() / 100 != 2) {
                    close();
                    fail(new LoadException(ErrorCode.HTTP_DOWNLOAD_CLIENT_UNEXPECTED_RESPONSE_CODE, "HTTP " + connection.getResponseCode()));
                    return;
                }
                Result<Integer, LoadException> opened = store.open();
                if (!opened.success) {
                    close();
                    fail(opened.error);
                    return;
                }
                in = connection.getInputStream();
                out = store.writerAt(0);
                request.onDownloadStarted(0, false, controller.child, false);
            }
            byte[] buffer = new byte[8192];
            int n = in.read(buffer);
            if (n < 0) {
                close();
                // A failed commit throws into the IOException path, so it is reported as
                // IO_FAILURE and onStreamEnded is not called.
                if (!store.commit()) {
                    throw new IOException("cannot commit " + store.file);
                }
                request.onStreamEnded();
                return;
            }
            out.write(buffer, 0, n);
            out.flush();
            request.onDataReceived(buffer, 0, n, received);
            received += n;
            if (!request.isStarted()) {
                synchronized (controller.lock) {
                    // The state becomes 3 before onNotifyRequested, so the check below can still
                    // find it at 3 if the request started in the meantime.
                    controller.state = 3;
                }
                request.onNotifyRequested();
                // the request may have started meanwhile, without seeing the notify request
                if (!request.isStarted() || !resumed()) {
                    dispatcher.paused.add(controller);
                    return;
                }
            }
            dispatcher.handler.post(this);
        } catch (IOException e) {
            close();
            fail(new LoadException(ErrorCode.IO_FAILURE, null, e, null));
        }
    }

    /**
     * Only while the state is still 3 does this switch it to 1 and return true, which keeps the
     * block loop going; any other state parks the task.
     */
    private boolean resumed() {
        synchronized (controller.lock) {
            if (controller.state != 3) {
                return false;
            }
            controller.state = 1;
            return true;
        }
    }

    private void close() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
        connection.disconnect();
    }

    private void fail(LoadException error) {
        ((CacheLoader) request.callback).postError(error);
    }
}
