/*
 * Local HTTP server for tests that answers every path with 200 "ok" and records each request as
 * one string. The handler appends under the list's lock and wakes await, which copies the list
 * under that same lock. count then filters such a copy by prefix.
 */
package evrivik.session;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Test HTTP server on 127.0.0.1 that answers 200 and records "METHOD /path?query body". */
public final class LoopbackServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The request is logged before the response is written, so any client that has its
            // answer is already in the log.
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                requests.notifyAll();
            }
            byte[] out = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Waits up to 10 s for at least n requests, then returns all seen so far. */
    public List<String> await(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (requests) {
            while (requests.size() < n && System.currentTimeMillis() < end) {
                requests.wait(100);
            }
            // A copy is returned, so requests arriving later don't change a list the caller is
            // reading.
            return new ArrayList<>(requests);
        }
    }

    /** The requests whose method and path start with prefix, e.g. "GET /ev". */
    public long count(List<String> seen, String prefix) {
        // The prefix is matched against "METHOD /path?query body", so it can pin query parameters
        // too, such as "GET /ev?ev=1&pt=", but only in the order they appear.
        return seen.stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
