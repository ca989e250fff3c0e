/*
 * Runs HttpFetcher over HttpClientImpl against a local HttpServer. Its contexts return gzip or
 * plain text, binary bytes, a relative redirect, a redirect to itself, and a 404 with a body.
 * fetch() asserts that every response, the 404 included, comes back as a successful Result holding
 * ResponseData, so the HTTP status travels inside the data. The second test gets error codes from
 * a refused connection and from an unparsable URL.
 */
package fetch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import common.Result;
import net.HttpClientImpl;

public class HttpFetcherTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", ex -> {
            // Gzip only when asked, as a real server does.
            boolean gzip = String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
            // The non-ASCII character shows whether the body is decoded as UTF-8, after gunzipping
            // when gzip was used.
            byte[] body = "héllo".getBytes(StandardCharsets.UTF_8);
            if (gzip) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (GZIPOutputStream z = new GZIPOutputStream(bos)) { z.write(body); }
                body = bos.toByteArray();
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.createContext("/bin", ex -> {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, 3);
            try (OutputStream os = ex.getResponseBody()) { os.write(new byte[] {1, 2, 3}); }
        });
        server.createContext("/moved", ex -> {
            // The Location is relative, so it resolves against /moved to /text and yields the same
            // body.
            ex.getResponseHeaders().add("Location", "text");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/loop", ex -> {
            // Redirects to itself; the test expects the fetcher to stop and report this 301 rather
            // than follow it forever.
            ex.getResponseHeaders().add("Location", "loop");
            ex.sendResponseHeaders(301, -1);
            ex.close();
        });
        server.createContext("/missing", ex -> {
            // A length of 0 makes the body chunked, so "nope" can be written after the headers.
            ex.sendResponseHeaders(404, 0);
            ex.getResponseBody().write("nope".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ResponseData fetch(String path) {
        Result result = new HttpFetcher(new HttpClientImpl()).fetch(base + path, "GET", "http://127.0.0.1/", null);
        assertTrue(result.success);
        return (ResponseData) result.value;
    }

    @Test
    public void fetchesTextBytesRedirectAndErrorCode() {
        ResponseData text = fetch("/text");
        assertEquals(200, text.code);
        assertEquals("héllo", text.text);
        assertArrayEquals(new byte[] {1, 2, 3}, fetch("/bin").bytes);
        assertEquals("héllo", fetch("/moved").text());
        // a redirect loop ends with the last redirect's code
        assertEquals(301, fetch("/loop").code);
        ResponseData missing = fetch("/missing");
        assertEquals(404, missing.code);
        // The 404 does carry "nope" as its body, yet text() is expected to be null.
        assertNull(missing.text());
    }

    @Test
    public void unreachableHostAndBadUrlFail() {
        // With the server stopped, connecting to its old port is refused, which the fetcher
        // reports as IO_FAILURE.
        server.stop(0);
        HttpFetcher fetcher = new HttpFetcher(new HttpClientImpl());
        Result refused = fetcher.fetch(base + "/text", "GET", null, null);
        assertEquals(evrivik.session.ErrorCode.IO_FAILURE, refused.error.code);
        assertEquals(evrivik.session.ErrorCode.MALFORMED_URL, fetcher.fetch("nope:/x", "GET", null, null).error.code);
    }
}
