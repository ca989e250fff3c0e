/*
 * Tests HttpDownloadClient's ranged download against a local server that serves a 20000-byte file
 * from whatever start offset a Range header asks for. download() posts a RangeRequestTask with the
 * start offset to the client's handler. It then blocks until the Recorder hears complete, error or
 * close, and each test checks the ordered listener events and the bytes delivered.
 * ContentRangeParser is checked on its own with fixed header strings.
 */
package http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import component.NativeComponent;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import net.HttpClientImpl;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadClientTest {
    /**
     * Byte i holds the low 8 bits of i, so bytes delivered from the wrong place in the file break
     * the array comparison.
     */
    static final byte[] FILE = new byte[20000];
    static {
        for (int i = 0; i < FILE.length; i++) FILE[i] = (byte) i;
    }

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Pulls the first number out of "bytes=N-…", e.g. "bytes=15000-" gives 15000; with no
            // header the start is 0.
            int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (start >= FILE.length) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + FILE.length);
                ex.sendResponseHeaders(416, -1);
            } else {
                if (range != null) {
                    ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (FILE.length - 1) + "/" + FILE.length);
                }
                // With a Range header at 15000, the answer is 206 with "bytes 15000-19999/20000"
                // and 5000 bytes. Without the header it is 200 with all 20000 bytes.
                ex.sendResponseHeaders(range == null ? 200 : 206, FILE.length - start);
                try (OutputStream os = ex.getResponseBody()) { os.write(FILE, start, FILE.length - start); }
            }
            ex.close();
        });
        server.createContext("/broken", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records what a caller of the client hears, in order, and the bytes it got. */
    static final class Recorder implements DownloadListener {
        final List<String> events = new ArrayList<>();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        /**
         * A single count, released by whichever of complete, error or close comes first;
         * download() waits on it for up to 10 s.
         */
        final CountDownLatch done = new CountDownLatch(1);
        LoadException error;

        public void onStart() { events.add("start"); }
        public void onRangeAccepted(int start, int end, int whole) { events.add("range " + start + "-" + end + "/" + whole); }
        public void onResume(int whole) { events.add("resume " + whole); }
        public void onData(byte[] buffer, int length) { data.write(buffer, 0, length); }
        public void onComplete() { events.add("complete"); done.countDown(); }
        public void onError(LoadException e) { error = e; events.add("error"); done.countDown(); }
        public void onClose() { events.add("close"); done.countDown(); }
    }

    private Recorder download(String path, int start) throws InterruptedException {
        Recorder recorder = new Recorder();
        HttpDownloadClient client = new HttpDownloadClient(new NativeComponent(base + path), recorder, new HttpClientImpl());
        client.handler.post(new RangeRequestTask(client, start, 0));
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        return recorder;
    }

    @Test
    public void wholeDownloadStreamsEveryByte() throws Exception {
        Recorder r = download("/file", 0);
        assertEquals(Arrays.asList("start", "complete"), r.events);
        assertArrayEquals(FILE, r.data.toByteArray());
    }

    @Test
    public void resumeFromOffsetGetsTheRest() throws Exception {
        Recorder r = download("/file", 15000);
        assertEquals(Arrays.asList("range 15000-19999/20000", "complete"), r.events);
        assertArrayEquals(Arrays.copyOfRange(FILE, 15000, 20000), r.data.toByteArray());
    }

    @Test
    public void alreadyCompleteFileIsReportedWhole() throws Exception {
        assertEquals(Arrays.asList("resume 20000", "complete"), download("/file", 20000).events);
    }

    @Test
    public void serverErrorIsReportedWithItsClass() throws Exception {
        Recorder r = download("/broken", 0);
        // The 503 yields only the error event, with no start, and its code names the 5xx class.
        assertEquals(Arrays.asList("error"), r.events);
        assertEquals(ErrorCode.HTTP_DOWNLOAD_CLIENT_UNEXPECTED_RESPONSE_CODE_5XX, r.error.code);
    }

    @Test
    public void contentRangeParsing() {
        assertEquals(5, ContentRangeParser.parseGroup("bytes 5-9/10", ContentRangeParser.RANGE_PATTERN, 1));
        assertEquals(10, ContentRangeParser.parseGroup("bytes */10", ContentRangeParser.LENGTH_PATTERN, 1));
        assertEquals(-1, ContentRangeParser.parseGroup("bytes */10", ContentRangeParser.RANGE_PATTERN, 2));
        assertEquals(-1, ContentRangeParser.parseGroup(null, ContentRangeParser.LENGTH_PATTERN, 1));
    }
}
