/*
 * Builds an HttpURLConnection for the url with the method, timeouts and any non-null headers, and
 * wraps it in an HttpResponse. No network traffic happens here; it starts when the caller calls
 * connect. Setup failures come back as failed Results instead of thrown exceptions.
 */
package net;

import common.Result;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HttpClient over java.net.HttpURLConnection. Redirects are not followed here: callers see the
 * 3xx and decide.
 */
public final class HttpClientImpl implements HttpClient {

    @Override
    public Result<Connection, LoadException> open(String url, String method, String referer, String range,
            String acceptEncoding, String origin, int connectTimeoutMillis, int readTimeoutMillis) {
        try {
            // openConnection does not connect. The cast fails for URL schemes that do not yield an
            // HttpURLConnection, and that ClassCastException becomes IO_FAILURE below.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // An unsupported method throws ProtocolException, an IOException, so it also ends as
            // IO_FAILURE.
            conn.setRequestMethod(method);
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(connectTimeoutMillis);
            conn.setReadTimeout(readTimeoutMillis);
            if (referer != null) conn.setRequestProperty("Referer", referer);
            if (range != null) conn.setRequestProperty("Range", range);
            if (acceptEncoding != null) conn.setRequestProperty("Accept-Encoding", acceptEncoding);
            if (origin != null) conn.setRequestProperty("Origin", origin);
            return Result.success(new HttpResponse(conn));
        } catch (MalformedURLException e) {
            return Result.failure(new LoadException(ErrorCode.MALFORMED_URL, e));
        } catch (IOException | ClassCastException e) {
            return Result.failure(new LoadException(ErrorCode.IO_FAILURE, e));
        }
    }
}
