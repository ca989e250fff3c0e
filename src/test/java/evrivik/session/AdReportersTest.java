/*
 * Drives AdEventReporter and AdLoadReporter against a real AdDispatcher that sends HTTP requests
 * to a LoopbackServer. Each test checks both the listener callbacks and the requests the server
 * recorded. Each test builds a reporter over the shared holder and posts reports. It then calls
 * sent(), which runs the main looper and drains the dispatcher's task queue before reading the
 * server's log. Listener calls are compared as exact ordered sequences. Requests are only counted
 * by prefix, so the order in which the queued sends arrive is left out of the checks.
 */
package evrivik.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ad.render.AdErrorInfo;
import api.LoadEventListener;
import api.ViewEventListener;
import app.tracking.PlayerType;
import core.ContentType;
import environment.AdEnvironment;
import fetch.HttpFetcher;
import model.AdInfo;
import model.ContentId;
import net.HttpClientImpl;
import source.SourceInfo;
import source.SourceRef;
import task.TaskQueue;
import tracking.AdContext;
import tracking.AdEventType;
import tracking.TrackingEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdReportersTest {
    private final LoopbackServer server;
    private final List<String> calls = new ArrayList<>();
    /**
     * One dynamic proxy serves as all four listener types. It fails the test if any callback runs
     * off the main looper, which is how the first test shows that reports posted from another
     * thread are handed to the main thread. An AdErrorInfo last argument is appended after a
     * colon, e.g. "onError:STORAGE_ERROR".
     */
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{ViewEventListener.class, LoadEventListener.class, AdEventListener.class, AdCompletionListener.class},
            (proxy, method, args) -> {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                // args is null for methods without parameters, so it is checked before the last
                // argument is taken.
                Object last = args == null ? null : args[args.length - 1];
                calls.add(method.getName() + (last instanceof AdErrorInfo ? ":" + last : ""));
                return null;
            });
    private final ListenerHolder holder = new ListenerHolder("ad", listener, listener, listener, listener, new Object());
    private final AdDispatcher dispatcher;
    private final SourceInfo source;

    /**
     * JUnit builds a fresh instance for each test, so each test gets its own server, dispatcher
     * and trackers. This matters because sent() shuts the dispatcher's executor down for good.
     */
    public AdReportersTest() throws Exception {
        server = new LoopbackServer();
        AdContextHolder context = new AdContextHolder(server.url("/ev"), server.url("/err"));
        // The set holds IO_FAILURE's id; the error test shows that an IO_FAILURE error then never
        // reaches /err.
        dispatcher = new AdDispatcher(Collections.singleton(ErrorCode.IO_FAILURE.id), new TaskQueue(), context, new HttpFetcher(new HttpClientImpl()), 2);
        // The impression tracker is listed twice with the same URL. The first test still expects
        // only one /t/imp request after two impressions.
        List<TrackingEntry> trackers = Arrays.asList(new TrackingEntry(AdEventType.IMPRESSION, server.url("/t/imp")),
                new TrackingEntry(AdEventType.IMPRESSION, server.url("/t/imp")), new TrackingEntry(AdEventType.PAUSE, server.url("/t/pause")),
                new TrackingEntry(AdEventType.ERROR, server.url("/t/err")), new TrackingEntry(AdEventType.LOADED, server.url("/t/loaded")));
        AdInfo adInfo = new AdInfo(new ContentId("c1"), "key1", ContentType.MOVIE, 10000, null, null, null, null, trackers, new AdContext("ctx1"));
        source = new SourceInfo(adInfo, new SourceRef("slot1"), PlayerType.STREAMING_PLAYER, true, null);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Runs the posted reports, waits for the queued sends and returns what the server got. */
    private List<String> sent() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        dispatcher.taskQueue.executor.shutdown();
        assertTrue(dispatcher.taskQueue.executor.awaitTermination(20, TimeUnit.SECONDS));
        return server.await(0);
    }

    @Test
    public void playbackReportsSendEventsPingTrackersAndTellListeners() throws Exception {
        AdEventReporter reporter = new AdEventReporter(holder, dispatcher, dispatcher.contextHolder,
                new AdEnvironment(RuntimeEnvironment.getApplication()), new common.RequestGuard(), source, false);
        // The player thread is joined before sent(), so every post has been made. The expected
        // totals are 2 ev=1, 1 /t/imp, 2 ev=7, 2 /t/pause and 1 ev=8, which adds up to 8 requests.
        // The first resume is therefore sent nowhere and reaches listeners as a start, while the
        // second one, at 600, goes out as ev=8.
        Thread player = new Thread(() -> {
            reporter.postImpression(100, 0.01);
            reporter.postImpression(200, 0.02);
            reporter.postResume(300, 0.03);
            reporter.postPause(400, 0.04);
            reporter.postPause(500, 0.05);
            reporter.postResume(600, 0.06);
        });
        player.start();
        player.join();
        List<String> seen = sent();

        assertEquals(Arrays.asList("onEvriVikImpression", "onImpression", "onEvriVikImpression", "onImpression",
                "onEvriVikStart", "onPlay", "onEvriVikPause", "onPause", "onEvriVikPause", "onPause", "onEvriVikResume", "onPlay"), calls);
        assertEquals(2, server.count(seen, "GET /ev?ev=1&pt="));
        // The first recorded request carries the AdContext value as ctx.
        assertTrue(seen.get(0).contains("ctx=ctx1"));
        assertEquals(1, server.count(seen, "GET /t/imp"));
        assertEquals(2, server.count(seen, "GET /ev?ev=7&pt="));
        assertEquals(2, server.count(seen, "GET /t/pause"));
        assertEquals(1, server.count(seen, "GET /ev?ev=8&pt=600"));
        assertEquals(8, seen.size());
    }

    @Test
    public void viewThroughAndSessionStartAreSentOnceAndAClickIsHeardFromOnePath() throws Exception {
        AdEventReporter reporter = new AdEventReporter(holder, dispatcher, dispatcher.contextHolder,
                new AdEnvironment(RuntimeEnvironment.getApplication()), new common.RequestGuard(), source, false);
        // Both view-throughs reach the listener, but only one ev=2 request goes out. The two
        // session starts give one ev=19 and no callback. The click-through and click beacon
        // together give one click callback and no request. The skip at 50 is sent as ev=6 without
        // a callback, for 3 requests in all.
        reporter.postViewThrough(10000, 1);
        reporter.postViewThrough(10000, 1);
        reporter.postSessionStart(0, 0);
        reporter.postSessionStart(0, 0);
        reporter.postClickThrough();
        reporter.postClickBeacon();
        reporter.postSkip(50, 0.1);
        List<String> seen = sent();

        assertEquals(Arrays.asList("onEvriVikViewThrough", "onViewThrough", "onEvriVikViewThrough", "onViewThrough",
                "onEvriVikClick", "onClick"), calls);
        assertEquals(1, server.count(seen, "GET /ev?ev=2&"));
        assertEquals(1, server.count(seen, "GET /ev?ev=19&"));
        assertEquals(1, server.count(seen, "GET /ev?ev=6&pt=50"));
        assertEquals(3, seen.size());
    }

    @Test
    public void errorsAreReportedUnlessSuppressedAndSilenceLaterCallbacksButNotClose() throws Exception {
        AdEventReporter reporter = new AdEventReporter(holder, dispatcher, dispatcher.contextHolder,
                new AdEnvironment(RuntimeEnvironment.getApplication()), new common.RequestGuard(), source, false);
        // Only one pair of error callbacks reaches the listener. The pause after the errors calls
        // no listener but is still sent as ev=7, and the close still reaches the listener. The
        // MALFORMED_URL error goes to /err with its message as info and its position as pt. The
        // IO_FAILURE one never does, and the two errors together ping /t/err once.
        reporter.postError(new LoadException(ErrorCode.IO_FAILURE), 10);
        reporter.postError(new LoadException(ErrorCode.MALFORMED_URL, "bad", null, new LoadException(ErrorCode.PLAYER_TIMEOUT)), 20);
        reporter.postPause(30, 0.1);
        reporter.postClose(40, 0.2);
        List<String> seen = sent();

        assertEquals(Arrays.asList("onEvriVikViewError:STORAGE_ERROR", "onError:STORAGE_ERROR", "onEvriVikClose", "onDismissed"), calls);
        assertEquals(1, server.count(seen, "GET /err?code=MALFORMED_URL&id=" + ErrorCode.MALFORMED_URL.id + "&info=bad&pt=20"));
        assertEquals(0, server.count(seen, "GET /err?code=IO_FAILURE"));
        assertEquals(1, server.count(seen, "GET /t/err"));
        assertEquals(1, server.count(seen, "GET /ev?ev=7&pt=30"));
        assertEquals(1, server.count(seen, "GET /ev?ev=6&pt=40"));
    }

    @Test
    public void loadReportsSendTheLoadedEventOrTheErrorAndTellTheLoadListener() throws Exception {
        AdLoadReporter reporter = new AdLoadReporter(holder, dispatcher, new AdEnvironment(RuntimeEnvironment.getApplication()));
        // notifyLoaded sends ev=5 with pt=0 and pings the LOADED tracker. The load error goes to
        // /err with the SourceRef's slot and reaches the listener as NETWORK_ERROR.
        reporter.notifyLoaded(source, null);
        reporter.notifyLoadError(new SourceRef("slot2"), new LoadException(ErrorCode.MALFORMED_URL));
        List<String> seen = sent();

        assertEquals(Arrays.asList("onEvriVikLoad", "onEvriVikLoadError:NETWORK_ERROR"), calls);
        assertEquals(1, server.count(seen, "GET /ev?ev=5&pt=0"));
        assertEquals(1, server.count(seen, "GET /t/loaded"));
        assertEquals(1, server.count(seen, "GET /err?code=MALFORMED_URL"));
        // await(0) returns the whole log again, so this checks that some request in it names
        // slot2.
        assertTrue(server.await(0).toString().contains("slot=slot2"));
    }
}
