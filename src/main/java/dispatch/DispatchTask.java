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
 * Downloads the source's movie into its cache store's partial file on the dispatcher thread,
 * telling the request about each block; the file is renamed to the complete one at the end.
 */
public final class DispatchTask implements Runnable {
    public final Dispatcher dispatcher;
    public final SourceInfo source;
    public final ContentRequest request;

    public DispatchTask(Dispatcher dispatcher, SourceInfo source, ContentRequest request) {
        this.dispatcher = dispatcher;
        this.source = source;
        this.request = request;
    }

    @Override
    public final void run() {
        CacheStore store = request.cacheStore;
        RequestController controller = new RequestController(dispatcher);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source.item.primary.url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                fail(new LoadException(ErrorCode.HTTP_DOWNLOAD_CLIENT_UNEXPECTED_RESPONSE_CODE, "HTTP " + connection.getResponseCode()));
                return;
            }
            Result<Integer, LoadException> opened = store.open();
            if (!opened.success) {
                fail(opened.error);
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = store.writerAt(0)) {
                request.onDownloadStarted(0, false, controller.child, false);
                byte[] buffer = new byte[8192];
                int total = 0;
                for (int n; (n = in.read(buffer)) > 0; total += n) {
                    out.write(buffer, 0, n);
                    out.flush();
                    request.onDataReceived(buffer.clone(), 0, n, total);
                }
            }
            if (!store.commit()) {
                throw new IOException("rename failed: " + store.file);
            }
            request.onStreamEnded();
        } catch (IOException e) {
            fail(new LoadException(ErrorCode.IO_FAILURE, null, e, null));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(LoadException error) {
        ((CacheLoader) request.callback).postError(error);
    }
}
