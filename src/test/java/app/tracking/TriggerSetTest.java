/*
 * Builds a 10000 ms movie ad with start, first-quartile and end range events, a timed mid-point
 * URL, and loaded and viewable triggers. A LoopbackServer records every request. The controller's
 * fields get a two-ad snapshot, a file store in a temp directory, a load coordinator that only
 * collects its fetches, an impression tracker and a TriggerSet. play fires the TriggerSet's
 * registrations as positions pass them. The tests then check script calls, sent requests,
 * impression state and the cache change after a loaded impression, and the errors raised when that
 * impression comes in the wrong state.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ad.render.Logger;
import com.five_corp.ad.a_2;
import core.AdState;
import core.ContentType;
import environment.AdEnvironment;
import event.ImpressionType;
import event.RangeEvent;
import event.TimeRange;
import event.TimedEvent;
import evrivik.session.AdContextHolder;
import evrivik.session.AdDispatcher;
import evrivik.session.ErrorCode;
import evrivik.session.LoopbackServer;
import fetch.HttpFetcher;
import loader.FetchTask;
import loader.FileStore;
import loader.ImpressionTracker;
import loader.LoadCoordinator;
import loader.SourceData;
import model.AdInfo;
import model.ContentId;
import model.Trigger;
import net.HttpClientImpl;
import reflection.PendingCall;
import revision.Revision;
import script.ScriptMethods;
import source.SourceInfo;
import source.SourceRef;
import state.SnapshotStore;
import state.SourceManager;
import state.SourceSnapshot;
import state.StateHolder;
import task.TaskQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TriggerSetTest {
    /**
     * Each test instance gets its own temp directory for the FileStore, so cached response files
     * from one test do not reach another.
     */
    private final File dir = java.nio.file.Files.createTempDirectory("store").toFile();
    private final LoopbackServer server;
    private final AdDispatcher dispatcher;
    private final AdInfo adInfo;
    private final AdInfo otherAd;
    private final SourceInfo source;
    private final a_2 controller = new a_2();
    /**
     * The load coordinator is given fetches::add as its executor, so fetch tasks are recorded
     * instead of run and can be counted.
     */
    private final List<Runnable> fetches = new ArrayList<>();
    /** Records the script calls; reflection needs a public class. */
    public static final class Script {
        public final List<String> calls = new ArrayList<>();
        public void playerEvent() { calls.add("playerEvent"); }
        public void firstQuartile() { calls.add("firstQuartile"); }
        public void midpoint() { calls.add("midpoint"); }
        public void thirdQuartile() { calls.add("thirdQuartile"); }
    }
    private final Script script = new Script();

    public TriggerSetTest() throws Exception {
        server = new LoopbackServer();
        // Event and error reports go to the loopback server's /ev and /err paths, which the
        // assertions match.
        dispatcher = new AdDispatcher(new java.util.HashSet<>(), new TaskQueue(), new AdContextHolder(server.url("/ev"), server.url("/err")),
                new HttpFetcher(new HttpClientImpl()), 1);
        // Codes 20 to 23 are the numbers the /ev requests carry; 22 and 23 share END_RANGE, and
        // the test expects only 22 to be sent.
        List<RangeEvent> rangeEvents = Arrays.asList(new RangeEvent(QuartileRanges.START_RANGE, 20), new RangeEvent(QuartileRanges.firstQuartile(10000), 21),
                new RangeEvent(QuartileRanges.END_RANGE, 22), new RangeEvent(QuartileRanges.END_RANGE, 23));
        List<TimedEvent> timed = Arrays.asList(new TimedEvent(QuartileRanges.MID_RANGE, server.url("/t/mid")));
        // The two triggers differ only in the 2000 argument, which the viewable event's tr
        // parameter later carries.
        adInfo = new AdInfo(new ContentId("c1"), "key1", ContentType.MOVIE, 10000, new Trigger(new TimeRange(1, 3, 0, 0)),
                new Trigger(new TimeRange(1, 3, 2000, 0)), rangeEvents, timed, null, null);
        // The second ad stays in the snapshot so removal of the first can be checked against it.
        otherAd = new AdInfo(new ContentId("c2"), "key2", ContentType.IMAGE, 0, null, null, null, null, null, null);
        source = new SourceInfo(adInfo, new SourceRef("slot1"), PlayerType.STREAMING_PLAYER, true, null);
        // START calls are routed to script through reflection, which is why Script is public.
        source.pendingCall = new PendingCall(ScriptMethods.START, script, script, new Logger());

        HashMap<ContentId, String> contents = new HashMap<>();
        contents.put(adInfo.contentId, "movie1");
        contents.put(otherAd.contentId, "image2");
        // The snapshot holds both ads and one content entry each, so removing an ad leaves one of
        // each.
        SourceSnapshot snapshot = new SourceSnapshot(new SourceData(new ArrayList<>(Arrays.asList(adInfo, otherAd)), contents, null), new Revision(1), 0);
        controller.b.k = new SourceManager(new StateHolder(snapshot, new SnapshotStore()), new FileStore(dir));
        controller.b.t = new LoadCoordinator(fetches::add, server.url("/ads"), null, null, controller.b.k, dispatcher.fetcher, null, null);
        controller.v_3 = AdState.LOADED;
        controller.n = new WeakReference<>(source);
        controller.r = new ImpressionTracker(source, dispatcher, new AdEnvironment(RuntimeEnvironment.getApplication()));
        controller.u = 0.5;
        controller.t = new TriggerSet(adInfo, new media.MediaContext(), controller);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Moves playback to each position the way the movie view does: each range reached fires once. */
    private void play(long... positions) {
        for (long position : positions) {
            for (TriggerRegistration registration : (List<TriggerRegistration>) controller.t.registrations) {
                TimeRange range = registration.range;
                long at = range.type == 2 ? (long) (range.ratio * 10000) : range.ms;
                // The flag is set before the listener runs, so each range fires once however many
                // later positions pass it.
                if (!registration.isTriggered && position >= at) {
                    registration.isTriggered = true;
                    registration.listener.onRange(position, range);
                }
            }
        }
    }

    @Test
    public void rangesFireOnceAsPlaybackPassesThemSendingTheirEventsAndSettingImpressions() throws Exception {
        // The cached response file exists first so the test can see the loaded impression delete
        // it.
        assertTrue(new File(dir, "key1.response.json").createNewFile());
        play(0, 1000, 2500, 2600, 5000, 7500, 10000, 10000);
        // Shutting down and awaiting the queue lets every event send finish before the recorded
        // requests are read.
        dispatcher.taskQueue.executor.shutdown();
        assertTrue(dispatcher.taskQueue.executor.awaitTermination(20, TimeUnit.SECONDS));
        List<String> seen = server.await(0);

        // start, loaded, viewable, 3 quartiles (one also declared by an event), mid and end
        assertEquals(2 + 6, controller.t.registrations.size());
        assertEquals(Arrays.asList("playerEvent", "firstQuartile", "midpoint", "thirdQuartile"), script.calls);
        assertEquals(1, server.count(seen, "GET /ev?ev=20&pt=0&"));
        assertEquals(1, server.count(seen, "GET /ev?ev=21&pt=2500&"));
        assertEquals(1, server.count(seen, "GET /ev?ev=22&pt=10000&"));
        assertEquals(0, server.count(seen, "GET /ev?ev=23"));
        // The viewable range at 2000 is first passed by position 2500, so its event reports
        // pt=2500.
        assertEquals(1, server.count(seen, "GET /ev?ev=14&pt=2500&"));
        // the viewable event carries the viewable range (at 2000 ms), not the loaded one
        assertTrue(seen.stream().anyMatch(r -> r.startsWith("GET /ev?ev=14&") && r.contains("&tr=1%3A3%3A2000%3A")));
        assertEquals(1, server.count(seen, "GET /t/mid"));
        assertEquals(ImpressionType.VIEWABLE_IMPRESSION, controller.r.state);
        // the loaded impression drops the shown ad from the cache and starts one more fetch
        StateHolder state = controller.b.k.stateHolder;
        assertEquals(Arrays.asList(otherAd), state.snapshot.data.adInfos);
        assertEquals(1, state.snapshot.data.contentMap.size());
        // Identity check: the stored snapshot is the very object now held.
        assertTrue(state.snapshotStore.saved == state.snapshot);
        assertFalse(new File(dir, "key1.response.json").exists());
        assertEquals(1, fetches.size());
        assertTrue(fetches.get(0) instanceof FetchTask);
    }

    @Test
    public void loadedImpressionOutsideTheLoadedStateOrWithoutTheAdIsReportedAndChangesNothing() {
        // Calls the listener directly, without play, so the controller state can be changed
        // between calls.
        LoadedImpressionListener listener = new LoadedImpressionListener(controller);
        // A non-LOADED state is reported with the state name in the detail.
        controller.v_3 = AdState.CLOSED;
        listener.onRange(0, adInfo.loadedTrigger.range);
        controller.v_3 = AdState.LOADED;
        // A cleared source reference gives the second error code.
        controller.n = new WeakReference<>(null);
        listener.onRange(0, adInfo.loadedTrigger.range);

        assertEquals(ErrorCode.AD_CONTROLLER_UNEXPECTED_STATE_ON_IMPRESSION, controller.errors.get(0).code);
        assertEquals("CurrentState: CLOSED", controller.errors.get(0).detail);
        assertEquals(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_IMPRESSION, controller.errors.get(1).code);
        // Both ads remain and no fetch was queued, so neither call changed the cache.
        assertEquals(2, controller.b.k.stateHolder.snapshot.data.adInfos.size());
        assertTrue(fetches.isEmpty());
    }
}
