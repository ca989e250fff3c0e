/*
 * Drives the ad views the way an ad controller shows them: a view is created for a source, set as
 * the activity's content at 320x180, and the main looper is idled so posted work runs. Tests cover
 * an image read from the cache, which player type gives which player, a streaming movie that plays
 * and pauses with its visibility, fires time triggers and completes, a double release, and a
 * buffering deadline. Time moves only through ShadowSystemClock, so trigger and timeout results
 * follow from the advances each test makes.
 */
package ad.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.common.Player;

import app.tracking.PlayerType;
import app.tracking.TriggerRegistration;
import app.tracking.TriggerSet;
import com.five_corp.ad.AdController;
import com.five_corp.ad.AdOverlay;
import core.ContentType;
import event.TimeRange;
import evrivik.session.ErrorCode;
import exceptions.AdPlayerException;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import media3.MediaOptions;
import media3.PlayerSessionFactory;
import model.AdInfo;
import model.Asset;
import model.ContentId;
import model.Item;
import model.Trigger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;
import player.MoviePlayer;
import player2.ExoPlayerWrapper;
import player2.PlayerStateHandler;
import resource.ComponentFactory;
import session.WindowState;
import source.AdFormat;
import source.AdMetadata;
import source.AdSettings;
import source.SourceInfo;
import spec.AdSpec;
import spec.AdSpecComponent;

/** The ad views as an ad controller drives them: created for a source, attached, shown and hidden. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerAdViewTest {
    private Activity activity;
    private PlayerContext context;
    /**
     * Trigger callbacks add their millisecond value here; one registration adds it negated, so the
     * two can be told apart.
     */
    private final List<Long> fired = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // All four constructor arguments are null; only the members the tests use are set
        // afterwards.
        context = new PlayerContext(null, null, null, null);
        context.movieCache = new MovieCache(activity.getCacheDir());
        context.sessionFactory = new PlayerSessionFactory();
        context.logger = new Logger();
    }

    /**
     * Builds a source for one asset of the given content type, with item, metadata, format,
     * settings, cache and component factory filled in, all sharing the context's movie cache.
     */
    private SourceInfo source(ContentType type, PlayerType playerType) {
        TimeRange start = new TimeRange(2, 2, 0, 0.0);
        AdInfo info = new AdInfo(new ContentId("cc1"), "key", type,
                10_000, new Trigger(start), new Trigger(start), null, null, null, null);
        SourceInfo source = new SourceInfo(info, null, playerType, true, null);
        Asset asset = new Asset("https://cdn.test/ad");
        source.item = new Item("item", type, asset, List.of(asset));
        source.metadata = new AdMetadata();
        source.metadata.mediaOptions = new MediaOptions(2_000L);
        source.format = new AdFormat();
        source.settings = new AdSettings();
        source.cache = context.movieCache;
        source.componentFactory = new ComponentFactory(context.movieCache);
        return source;
    }

    /** A controller whose trigger set holds only the registrations a test adds. */
    private static AdController controller(SourceInfo source) {
        AdController controller = new AdController(source);
        controller.triggerSet = new TriggerSet(source.adInfo, null, new com.five_corp.ad.a_2());
        // Clearing drops whatever the TriggerSet constructor registered, so fired holds only the
        // callbacks a test adds.
        controller.triggerSet.registrations.clear();
        return controller;
    }

    /** Creates the view for the source and attaches it the way the controller shows an ad. */
    private AdViewBase show(SourceInfo source, AdController controller) throws Exception {
        // The window is marked ready and the ad as requested before the view is created, the state
        // the controller is in when it shows an ad.
        WindowState window = new WindowState(controller);
        window.ready = true;
        controller.requested = true;
        controller.view = AdViewBase.create(activity, context, source, window, controller);
        activity.setContentView(controller.view, new FrameLayout.LayoutParams(320, 180));
        // Idling runs whatever the view posted to the main looper while being attached.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return controller.view;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An image ad shows an ImageView and reports ready exactly once; with the file deleted, a
     * second controller gets an IO_FAILURE error instead.
     */
    @Test
    public void imageAdShowsTheCachedImage() throws Exception {
        SourceInfo source = source(ContentType.IMAGE, PlayerType.NOT_MOVIE);
        File file = context.movieCache.get(source.item.primary).file;
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdController controller = new AdController(source);
        ImageAdView view = (ImageAdView) show(source, controller);
        assertTrue(view.layout.getChildAt(0) instanceof ImageView);
        assertEquals(1, controller.readyCount);

        // The same source is reused, so the only difference for the second controller is the
        // deleted file.
        file.delete();
        AdController missing = new AdController(source);
        show(source, missing);
        assertEquals(ErrorCode.IO_FAILURE, missing.errors.get(0).code);
    }

    @Test
    public void playerTypeNamesThePlayer() throws Exception {
        // The context's looperProvider gets a started HandlerThread for this creation, and the
        // thread is quit once the player is built.
        HandlerThread thread = new HandlerThread("player");
        thread.start();
        context.looperProvider = thread;
        SourceInfo partial = source(ContentType.MOVIE, PlayerType.LEGACY_PARTIAL_CACHE_PLAYER);
        assertTrue(((MoviePlayerAdView) AdViewBase.create(activity, context, partial, new WindowState(null),
                new AdController(partial))).moviePlayer instanceof MoviePlayer);
        thread.quit();
        // Unlike the legacy type, these two types fail creation with an AdPlayerException whose
        // code starts with MOVIE_PLAYER_ERROR_CREATE_FAILED.
        for (PlayerType type : new PlayerType[] {PlayerType.FULL_CACHE_PLAYER, PlayerType.PARTIAL_CACHE_PLAYER}) {
            SourceInfo source = source(ContentType.MOVIE, type);
            try {
                AdViewBase.create(activity, context, source, new WindowState(null), new AdController(source));
                // Reaching here means creation succeeded for a type expected to fail; the error
                // names that type.
                throw new AssertionError(type);
            } catch (AdPlayerException expected) {
                assertTrue(expected.code.name().startsWith("MOVIE_PLAYER_ERROR_CREATE_FAILED"));
            }
        }
    }

    @Test
    public void streamingAdPlaysByVisibilityFiresTriggersAndCompletes() throws Exception {
        SourceInfo source = source(ContentType.MOVIE, PlayerType.STREAMING_PLAYER);
        source.metadata.specs = new HashMap<>();
        AdController controller = controller(source);
        // After two one-second advances the first two callbacks have each fired once with 1000, in
        // registration order; the third fires only when playback ends, with 2000.
        controller.triggerSet.registrations.add(new TriggerRegistration(null, new TimeRange(1, 3, 500, 0), (ms, r) -> fired.add(ms), null));
        controller.triggerSet.registrations.add(new TriggerRegistration(null, new TimeRange(1, 1, 1_000, 0), (ms, r) -> fired.add(-ms), null));
        controller.triggerSet.registrations.add(new TriggerRegistration(null, new TimeRange(1, 3, 20_000, 0), (ms, r) -> fired.add(ms), null));
        source.metadata.specs.put(controller.adConfig.format, new AdSpec(new AdSpecComponent(2)));
        controller.overlay = new AdOverlay(activity, controller, source, 3);
        List<String> events = new ArrayList<>();
        // Only complete and reset are overridden, and each is recorded as text so their order can
        // be checked.
        controller.eventListener = new AdController.AdEventListener() {
            @Override public void onComplete(long positionMs, Object info) { events.add("complete " + positionMs); }
            @Override public void onReset(boolean replay, long positionMs, Object info) { events.add("reset " + replay); }
        };

        MoviePlayerAdView view = (MoviePlayerAdView) show(source, controller);
        PlayerStateHandler handler = (PlayerStateHandler) view.moviePlayer;
        TextureView texture = handler.state.view.textureView;
        // The surface is handed over by calling the TextureView's listener directly; only after
        // this and an idle is the view ready once and playing.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        idle();
        assertEquals(1, controller.readyCount);
        assertEquals(MoviePlayerAdView.PlayerState.PLAYING, view.state);
        assertTrue(view.isPlaying());
        assertTrue(view.isReady());

        // Muting takes effect through the main looper, so the player's volume reads 0 only after
        // the idle.
        view.setMuted(true);
        idle();
        assertTrue(view.isMuted());
        ExoPlayerWrapper wrapper = handler.state.view.player;
        assertEquals(0f, wrapper.player.getVolume(), 0f);

        // Visibility is polled by hand: two updateVisibility calls, each after a one-second clock
        // advance, bring the overlay's progress to 2000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_000));
        view.updateVisibility();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_000));
        view.updateVisibility();
        assertEquals(List.of(1_000L, -1_000L), fired);
        assertEquals(2_000, controller.overlay.progressMs);

        // Polling while invisible pauses playback and records a viewability of 0; polling again
        // once visible resumes play.
        view.setVisibility(View.INVISIBLE);
        view.updateVisibility();
        idle();
        assertEquals(MoviePlayerAdView.PlayerState.PAUSED, view.state);
        assertEquals(0.0, controller.lastViewability, 0.0);
        view.setVisibility(View.VISIBLE);
        view.updateVisibility();
        idle();
        assertEquals(MoviePlayerAdView.PlayerState.PLAYING, view.state);

        // STATE_ENDED is fed straight to the wrapper: the third callback fires with 2000, the
        // listener hears complete at 2000 and then reset with replay true, the end card becomes
        // the overlay's first child and the position goes back to 0.
        wrapper.onPlaybackStateChanged(Player.STATE_ENDED);
        idle();
        assertEquals(List.of(1_000L, -1_000L, 2_000L), fired);
        assertEquals(List.of("complete 2000", "reset true"), events);
        assertSame(controller.overlay.endCardView, controller.overlay.container.getChildAt(0));
        assertEquals(0, view.getCurrentPosition());
    }

    @Test
    public void aViewReleasedTwiceStaysPaused() throws Exception {
        SourceInfo source = source(ContentType.MOVIE, PlayerType.STREAMING_PLAYER);
        MoviePlayerAdView view = (MoviePlayerAdView) show(source, controller(source));
        ((PlayerStateHandler) view.moviePlayer).state.view.textureView.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        idle();
        // A second release must neither throw nor resume playback; the view stays paused.
        view.releaseResources();
        view.releaseResources();
        idle();
        assertEquals(MoviePlayerAdView.PlayerState.PAUSED, view.state);
    }

    @Test
    public void bufferingPastTheDeadlineFailsThePlayback() throws Exception {
        SourceInfo source = source(ContentType.MOVIE, PlayerType.STREAMING_PLAYER);
        AdController controller = controller(source);
        MoviePlayerAdView view = (MoviePlayerAdView) show(source, controller);
        PlayerStateHandler handler = (PlayerStateHandler) view.moviePlayer;
        handler.state.view.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        idle();
        ExoPlayerWrapper wrapper = handler.state.view.player;

        wrapper.onPlaybackStateChanged(Player.STATE_BUFFERING);
        idle();
        wrapper.onPlaybackStateChanged(Player.STATE_READY);
        // This 3,000 ms advance comes after READY, so it leaves no error and playback goes on.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3_000));
        idle();
        assertTrue(controller.errors.isEmpty());
        assertEquals(MoviePlayerAdView.PlayerState.PLAYING, view.state);

        wrapper.onPlaybackStateChanged(Player.STATE_BUFFERING);
        idle();
        // Here buffering is not ended by READY, and after 2,600 ms the playback fails with
        // PLAYER_BUFFERING_TIMEOUT and the view moves to the ERROR state.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2_600));
        idle();
        assertEquals(ErrorCode.PLAYER_BUFFERING_TIMEOUT, controller.errors.get(0).code);
        assertEquals(MoviePlayerAdView.PlayerState.ERROR, view.state);
    }
}
