package net;

import common.Result;
import evrivik.session.LoadException;

/**
 * One HTTP exchange. read returns the number of bytes read, negative at the end of the body.
 */
public interface Connection {
    Result<Void, LoadException> connect();

    Result<Integer, LoadException> getResponseCode();

    Result<Integer, LoadException> read(byte[] buffer);

    String header(String name);

    void close();
}
