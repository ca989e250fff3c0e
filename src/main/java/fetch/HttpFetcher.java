/*
 * Performs an HTTP request through HttpClient and turns the response into a ResponseData,
 * following redirects itself. The public fetch starts the private recursive overload with a count
 * of zero, and each 3xx response with a Location header recurses with the count plus one. Bodies
 * of 2xx responses are read fully and kept as UTF-8 text for textual content types, or as raw
 * bytes otherwise; other codes return a ResponseData without a body. Failures at open, connect,
 * status, read or flush come back as a failed Result rather than being thrown.
 */
package fetch;

import net.Connection;
import net.HttpClient;
import net.HttpClientImpl;
import net.HttpResponse;
import common.Result;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import evrivik.session.TextCharsets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public final class HttpFetcher {

    public final HttpClient client;

    public HttpFetcher(HttpClientImpl client) {
        this.client = client;
    }

    /**
     * Fetches url and returns ResponseData on success; 3xx with a Location header is followed by
     * recursion, up to 20 redirects.
     */
    public final Result<ResponseData, LoadException> fetch(String url, String method, String referer, String origin) {
        return fetch(url, method, referer, origin, 0);
    }

    private Result<ResponseData, LoadException> fetch(String url, String method, String referer, String origin, int redirects) {
        // Each call, including every redirect hop, opens a fresh connection; a failed open is
        // returned without connecting.
        Result<Connection, LoadException> connectResult = this.client.open(url, method, referer, null, "gzip, deflate", origin, 10000, 10000);
        Result<ResponseData, LoadException> result;
        if (connectResult.success) {
            // The connection is cast to HttpResponse, so open must return that type here.
            HttpResponse response = (HttpResponse)connectResult.value;
            Result<Void, LoadException> openResult = response.connect();
            if (openResult.success) {
                Result<Integer, LoadException> codeResult = response.getResponseCode();
                if (codeResult.success) {
                    LoadException error = null;
                    int code = codeResult.value;
                    byte[] bytes;
                    String text;
                    boolean readFinished;
                    // Any status outside 200 to 299 skips body reading, so a 404 or 500 yields a
                    // ResponseData that holds only the code.
                    if (code < 200 || code >= 300) {
                        if (code >= 300 && code < 400) {
                            text = response.header("Location");
                            // The count starts at 0 and each hop adds one, so hops are followed
                            // while it is 0 to 19: at most 20 redirects, and a 21st 3xx comes back
                            // as a bare code.
                            if (text != null && redirects < 20) {
                                try {
                                    // Location is resolved against the current url, so relative
                                    // redirects work; the follow-up is always a plain GET without
                                    // referer or origin. This response is closed first.
                                    response.close();
                                    result = this.fetch(new URL(new URL(url), text).toString(), "GET", null, null, redirects + 1);
                                } catch (MalformedURLException me) {
                                    // A Location that cannot be parsed or resolved against url
                                    // ends the chain with MALFORMED_URL.
                                    result = Result.failure(new LoadException(ErrorCode.MALFORMED_URL, me));
                                }
                            } else {
                                // A redirect without Location, or past the 20th, is returned as
                                // a bare code with no body.
                                result = Result.success(new ResponseData(code));
                            }
                        } else {
                            result = Result.success(new ResponseData(code));
                        }
                    } else {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // The body is read in chunks of at most 16384 bytes until read reports
                        // zero or fewer, so a 40000 byte body could arrive as 16384, 16384 and
                        // 7232 bytes before the final zero.
                        byte[] buf = new byte[16384];
                        do {
                            readFinished = false;
                            Result<Integer, LoadException> readResult = response.read(buf);
                            if (!readResult.success) {
                                error = readResult.error;
                                result = Result.failure(error);
                                // Leaving with readFinished false sends control to the failure
                                // branch below.
                                break;
                            }
                            int n = readResult.value;
                            if (n > 0) {
                                bos.write(buf, 0, n);
                            } else {
                                readFinished = true;
                                break;
                            }
                        } while (true);

                        // Both early returns below close the response themselves, because they
                        // skip the close after the status branch.
                        if (readFinished) {
                            try {
                                bos.flush();
                            } catch (IOException ie) {
                                result = Result.failure(new LoadException(ErrorCode.IO_FAILURE, ie));
                                response.close();
                                return result;
                            }
                            bytes = bos.toByteArray();
                        } else {
                            result = Result.failure(error);
                            response.close();
                            return result;
                        }
                        //Content-Type is not always set. deal with it
                        String contentType = response.getContentType();
                        // Matching is by substring, so "application/json; charset=utf-8" or
                        // "text/html" become UTF-8 text, while "image/png" or a missing header
                        // keep raw bytes; any declared charset is ignored.
                        if (contentType != null &&
                                (contentType.contains("text/")
                                        || contentType.contains("javascript")
                                        || contentType.contains("ecmascript")
                                        || contentType.contains("application/json"))) {
                            text = new String(bytes, TextCharsets.UTF8);
                            result = Result.success(new ResponseData(code, null, text));
                        } else {
                            result = Result.success(new ResponseData(code, bytes, null));
                        }
                    }
                } else {
                    result = Result.failure(codeResult.error);
                }
                // Closes the response on every path that got a status code, apart from the two
                // early returns.
                response.close();
            } else {
                result = Result.failure(openResult.error);
            }
        } else {
            result = Result.failure(connectResult.error);
        }
        return result;
    }
}
