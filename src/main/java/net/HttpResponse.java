/*
 * Adapts one HttpURLConnection to Connection and turns each IOException into a failed Result with
 * IO_FAILURE. connect and getResponseCode go straight to the connection. The first read chooses
 * and decodes the body stream, later reads reuse it, and close shuts that stream before
 * disconnecting.
 */
package net;

import common.Result;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * A Connection over HttpURLConnection. The body is decoded when the server sent it gzip or
 * deflate encoded; an error status reads the error body.
 */
public final class HttpResponse implements Connection {
    private final HttpURLConnection conn;
    private InputStream body;
    /**
     * Set on the first read so the stream is chosen only once, even when it turns out to be null.
     */
    private boolean bodyOpened;

    HttpResponse(HttpURLConnection conn) {
        this.conn = conn;
    }

    @Override
    public Result<Void, LoadException> connect() {
        try {
            conn.connect();
            return Result.success(null);
        } catch (IOException e) {
            return Result.failure(new LoadException(ErrorCode.IO_FAILURE, e));
        }
    }

    @Override
    public Result<Integer, LoadException> getResponseCode() {
        try {
            return Result.success(conn.getResponseCode());
        } catch (IOException e) {
            return Result.failure(new LoadException(ErrorCode.IO_FAILURE, e));
        }
    }

    @Override
    public Result<Integer, LoadException> read(byte[] buffer) {
        try {
            if (!bodyOpened) {
                bodyOpened = true;
                // getResponseCode connects if needed. For a status of 400 or more, getInputStream
                // would throw, so the error body is read instead, for example the page of a 404.
                body = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
                String encoding = conn.getContentEncoding();
                // Only gzip and deflate, matched ignoring case, are unwrapped; any other encoding
                // is read as sent. GZIPInputStream reads its header on construction, so a broken
                // gzip body fails here.
                if (body != null && "gzip".equalsIgnoreCase(encoding)) {
                    body = new GZIPInputStream(body);
                } else if (body != null && "deflate".equalsIgnoreCase(encoding)) {
                    body = new InflaterInputStream(body);
                }
            }
            // With no stream, every read reports -1, the end of the body.
            return Result.success(body == null ? -1 : body.read(buffer));
        } catch (IOException e) {
            return Result.failure(new LoadException(ErrorCode.IO_FAILURE, e));
        }
    }

    @Override
    public String header(String name) {
        return conn.getHeaderField(name);
    }

    public String getContentType() {
        return conn.getContentType();
    }

    @Override
    public void close() {
        try {
            // Closing a decoding stream also closes the stream it wraps.
            if (body != null) body.close();
        } catch (IOException ignored) {
            // The connection is dropped below either way.
        }
        conn.disconnect();
    }
}
