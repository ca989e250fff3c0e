/*
 * Runs DownloadManager against a local HTTP server to check prefetching, retries with error
 * reporting, and pre-emption by an on-screen ad. The server answers by path. It records hits per
 * path and the peak number of requests in flight, which the tests read to prove concurrency limits
 * and retry counts. Tasks are posted to the manager's handler. await polls those shared counters
 * or the FileResolver cache until a condition holds.
 */
package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import files.FileResolver;
import media.MediaContext;
import core.ContentType;
import model.Asset;
import model.Item;
import model.SourceInfo;
import net.HttpClientImpl;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final AtomicInteger running = new AtomicInteger();
    private final AtomicInteger maxRunning = new AtomicInteger();
    // The manager holds items and owners weakly, as the SDK does; the test keeps them alive.
    private final List<Object> keep = new ArrayList<>();
    private FileResolver resolver;
    private DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; the cached thread pool lets requests run in parallel, so
        // maxRunning can exceed one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        // /ok/<name> answers its path; /flaky/<name> fails twice first; /bad/ always fails.
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Hits count per path from 1, so the nth request to a path sees hit == n.
            int hit = hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
            try {
                // The first answer for /ok/p* is slow enough for the test to pre-empt it.
                Thread.sleep(path.startsWith("/ok/p") && hit == 1 ? 1000 : 150);
                if (path.startsWith("/bad/") || (path.startsWith("/flaky/") && hit <= 2)) {
                    // A length of -1 sends no response body.
                    ex.sendResponseHeaders(500, -1);
                } else {
                    byte[] body = path.getBytes(StandardCharsets.UTF_8);
                    // The body is the request path itself, so a cached file can be matched to its
                    // URL.
                    ex.sendResponseHeaders(200, body.length);
                    try (OutputStream os = ex.getResponseBody()) { os.write(body); }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // Runs even when the sleep is interrupted, so running always falls back after each
                // request.
                running.decrementAndGet();
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        resolver = new FileResolver(tmp.newFolder("cache"));
        manager = new DownloadManager(new MediaContext(), resolver, new HttpClientImpl());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Stops the manager's thread so it does not outlive the test.
        manager.thread.quit();
    }

    private Item item(String id, ContentType type, String... paths) {
        List<Asset> assets = new ArrayList<>();
        for (String p : paths) assets.add(new Asset(base + p));
        // The first asset is the item's main one; the list holds all assets, the main one
        // included.
        Item item = new Item(id, type, assets.get(0), assets);
        keep.add(item);
        return item;
    }

    private boolean cached(String path) {
        return !resolver.cacheFor(new Asset(base + path)).isStale();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms up to 200 times, about ten seconds, then fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        if (!condition.getAsBoolean()) fail("timed out");
    }

    @Test
    public void prefetchesAssetsIntoCacheThreeAtATime() throws Exception {
        Item movie = item("ad1", ContentType.MOVIE, "/ok/movie", "/ok/a", "/ok/b", "/ok/c", "/ok/d", "/ok/e");
        manager.handler.post(new EnqueueTask(manager, Arrays.asList(movie)));
        await(() -> cached("/ok/a") && cached("/ok/b") && cached("/ok/c") && cached("/ok/d") && cached("/ok/e"));
        assertArrayEquals("/ok/d".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(resolver.cacheFor(new Asset(base + "/ok/d")).file.toPath()));
        // The six-asset movie never had more than three requests in flight.
        assertEquals(3, maxRunning.get());
        // The movie itself is streamed by the player, not prefetched.
        assertFalse(hits.containsKey("/ok/movie"));
        // Waits for every request to finish before tearDown stops the server.
        await(() -> manager.activeRequests.isEmpty());
    }

    @Test
    public void failedAssetsAreRetriedOnTimeoutAndReportedAfterTenErrors() throws Exception {
        ShadowLog.clear();
        Item banner = item("ad2", ContentType.IMAGE, "/flaky/x", "/bad/y");
        manager.handler.post(new EnqueueAuxTask(manager, owner(banner)));
        // The first try and nine retries, each armed with a new token once the last one failed.
        Object[] last = {null};
        for (int round = 0; round < 9; round++) {
            // Each round waits for a new retry token, then advances the clock by the queue's retry
            // delay so the retry fires.
            await(() -> manager.pendingToken != null && manager.pendingToken != last[0]);
            last[0] = manager.pendingToken;
            ShadowSystemClock.advanceBy(Duration.ofMillis(manager.highQueue.retryDelay()));
        }
        await(() -> hits.get("/bad/y").get() >= 10);
        assertTrue(cached("/flaky/x"));
        // /flaky/x succeeds on its third try: two 500 responses, then 200.
        assertEquals(3, hits.get("/flaky/x").get());
        await(() -> ShadowLog.getLogsForTag(MediaContext.TAG).size() == 1);
        String report = ShadowLog.getLogsForTag(MediaContext.TAG).get(0).msg;
        // Reported once /bad/y failed ten times; the count takes in /flaky/x's two failures too.
        assertTrue(report, report.startsWith("auxiliary resource cache download error is occurred 12 times for ad ad2"));
        assertTrue(report, report.contains("HTTP_DOWNLOAD_CLIENT_UNEXPECTED_RESPONSE_CODE_5XX"));
    }

    @Test
    public void onScreenAdPreemptsPrefetchAndTheCancelledAssetIsRequeued() throws Exception {
        manager.handler.post(new EnqueueTask(manager, Arrays.asList(item("ad3", ContentType.IMAGE, "/ok/p1", "/ok/p2", "/ok/p3"))));
        // Waits until all three prefetches are in flight, held there by the server's one-second
        // first answer.
        await(() -> running.get() == 3);
        manager.handler.post(new EnqueueOwnerTask(manager, owner(item("ad4", ContentType.IMAGE, "/ok/s1"))));
        await(() -> cached("/ok/s1") && cached("/ok/p1") && cached("/ok/p2") && cached("/ok/p3"));
        // The three prefetches were cancelled for the shown ad, then requeued and done again.
        assertEquals(1, hits.get("/ok/s1").get());
        // Six hits in all: three cancelled first requests plus three repeats.
        assertEquals(6, hits.get("/ok/p1").get() + hits.get("/ok/p2").get() + hits.get("/ok/p3").get());
    }

    private SourceInfo owner(Item item) {
        // Wraps the item as the owner of an on-screen request and keeps the wrapper alive.
        SourceInfo info = new SourceInfo();
        info.item = item;
        keep.add(info);
        return info;
    }
}
