package net;

import common.Result;
import evrivik.session.LoadException;

/**
 * Opens an HTTP connection; null headers are not sent. The value of a successful result is a
 * Connection that has not been connected yet.
 */
public interface ConnectionFactory {
    Result<Connection, LoadException> open(String url, String method, String referer, String range,
            String acceptEncoding, String origin, int connectTimeoutMillis, int readTimeoutMillis);
}
