/*
 * Exercises MoviePlayer, and the MoviePlayerAdView built around it, on synthetic MP4 files
 * assembled in memory: a moov box up front, then ten pairs of a video frame and an audio frame,
 * 100 ms apart. A movie is either written to a temporary file, whole or cut short, or served by a
 * local HttpServer that can hold part of it back. The player runs on the test's own HandlerThread
 * looper. Tests reach each state through await, which idles the player and audio loopers and moves
 * Robolectric's clock in 5 ms steps until a condition holds. They idle the main looper before
 * reading listener or view state. newPlayer builds a bare player with a PlaybackController, while
 * newAdView goes through AdViewBase.create with a full PlayerContext. Both set current, which
 * await reads.
 */
package player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import ad.render.AdViewBase;
import ad.render.Logger;
import ad.render.MovieCache;
import ad.render.MoviePlayerAdView;
import ad.render.PlayerContext;
import app.audio.AudioDecoder;
import app.audio.AudioRenderer;
import app.tracking.PlayerType;
import app.tracking.TriggerSet;
import cache.CacheStore;
import com.five_corp.ad.AdController;
import com.five_corp.ad.a_2;
import config.PlayerConfig;
import config.StallConfig;
import core.ContentType;
import dispatch.Dispatcher;
import event.TimeRange;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import model.AdInfo;
import model.Asset;
import model.ContentId;
import model.Item;
import model.Trigger;
import player.MoviePlayer.PlayerState;
import resource.ComponentFactory;
import session.WindowState;
import source.AdFormat;
import source.AdMetadata;
import source.AdSettings;
import source.SourceInfo;
import view.PlaybackController;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
    /**
     * Frame pairs per movie. movie(), moov(), trak() and audioBytes() all read it, so it sets the
     * duration at frames × 100 ms, which is 1000 ms for 10.
     */
    int frames = 10;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final Context context = RuntimeEnvironment.getApplication();
    final List<LoadException> errors = new ArrayList<>();
    int prepared;
    HandlerThread thread;
    Looper looper;
    TextureView textureView;
    /**
     * The latest player made by newPlayer or newAdView; await looks up its audio renderer and
     * prints its state on timeout.
     */
    MoviePlayer current;

    /**
     * Shared by every bare player and its PlaybackController; it counts prepared and collects
     * errors for the tests to check.
     */
    final AdPlayer.MoviePlayerListener listener = new AdPlayer.MoviePlayerListener() {
        public void onPrepared() { prepared++; }
        public void onBufferingStart() { }
        public void onReset() { }
        public void onPlaybackComplete(int positionMs) { }
        public void onError(LoadException error) { errors.add(error); }
    };

    @Before
    public void setUp() {
        thread = new HandlerThread("player");
        thread.start();
        looper = thread.getLooper();
        // the first AudioTrack loads many classes under Robolectric: done here, not while time runs
        new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024, AudioTrack.MODE_STREAM).release();
    }

    @Test
    public void playsCachedMovieWithSoundToTheEnd() throws Exception {
        // The fake AAC decoder copies each input buffer to the output unchanged. The PCM written
        // to the AudioTrack therefore equals the audio frame bytes and can be compared with
        // audioBytes().
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(256, 256, (in, out) -> out.put(in)));
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // The listener runs on the audio thread, hence the lock on pcm here and around the check
        // below.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (pcm) {
                pcm.write(data, 0, data.length);
            }
        });
        MoviePlayer player = newPlayer(cached(movie(), Integer.MAX_VALUE), null);

        player.prepare();
        surfaceAvailable();
        // PAUSE is reached only after the surface is given. The main looper is idled before
        // prepared is read, so callbacks posted there have run.
        await(() -> player.playerState == PlayerState.PAUSE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prepared);

        player.setAudible(true);
        player.start();
        await(() -> player.playerState == PlayerState.COMPLETE);
        // A position past 850 of the 1000 ms movie shows playback ran close to the end instead of
        // stopping early.
        assertTrue(player.getPositionMs() > 850);
        // the audio thread wrote the decoded (here: copied) frames to the track in order; the
        // completion stops audio, dropping writes still queued
        synchronized (pcm) {
            // 5 × 64 bytes is at least half of the ten 64-byte audio frames. Cutting audioBytes()
            // to pcm.size() checks that what was written is an in-order prefix of the audio track.
            assertTrue(pcm.size() >= 5 * 64);
            assertArrayEquals(Arrays.copyOf(audioBytes(), pcm.size()), pcm.toByteArray());
        }
    }

    @Test
    public void adViewFollowsThePartialCachePlayer() throws Exception {
        // The movie is written whole into the view's cache for this URL's asset before the view is
        // built, so the player has the full file at hand.
        MoviePlayerAdView view = newAdView("https://cdn.test/movie.mp4", movie());
        AdController controller = (AdController) view.adEvents;

        view.resume(); // as when the view is attached
        surfaceAvailable();
        await(() -> current.playerState == PlayerState.PAUSE);
        shadowOf(Looper.getMainLooper()).idle();
        // the first frame made the view ready; it is not on screen, so it stays paused
        assertEquals(1, controller.readyCount);
        assertEquals(MoviePlayerAdView.PlayerState.PAUSED, view.state);

        current.start();
        await(() -> current.playerState == PlayerState.COMPLETE);
        shadowOf(Looper.getMainLooper()).idle();
        // started, then completed: the view followed the player
        assertEquals(MoviePlayerAdView.PlayerState.PLAYBACK_COMPLETED, view.state);
        assertTrue(controller.errors.isEmpty());
    }

    @Test
    public void stallWatchdogFailsOnlyWhileStalledAndStarted() throws Exception {
        byte[] movie = movie();
        // the cached file ends after four frames of both tracks
        MoviePlayer player = newPlayer(cached(movie, movie.length - 6 * (100 + 64)), new StallConfig(300L));
        player.prepare();
        surfaceAvailable();
        await(() -> player.playerState == PlayerState.PAUSE);
        player.start();
        await(() -> player.playerState == PlayerState.STALL);
        int stalledAt = player.getPositionMs();
        assertTrue(stalledAt > 200 && stalledAt < 400);

        player.pause();
        await(() -> player.playerState == PlayerState.STALL_PAUSE);
        // 1000 ms of clock while paused in the stall leaves the state at STALL_PAUSE: the watchdog
        // does not fail a paused player.
        advance(1000);
        assertEquals(PlayerState.STALL_PAUSE, player.playerState);

        player.start();
        await(() -> player.playerState == PlayerState.STALL);
        // Once restarted, 200 ms of stall with StallConfig(300L) is not yet enough to fail; await
        // then runs the clock on until ERROR.
        advance(200);
        assertEquals(PlayerState.STALL, player.playerState);
        await(() -> player.playerState == PlayerState.ERROR);
    }

    @Test
    public void stalledMoviePlaysOnWhenTheRestArrives() throws Exception {
        byte[] movie = movie();
        // The server promises the full length, sends the first 40% of the bytes and flushes, then
        // blocks on rest before sending the remainder, so the download stops partway.
        int part = movie.length * 4 / 10;
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/movie.mp4", exchange -> {
            exchange.sendResponseHeaders(200, movie.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(movie, 0, part);
                out.flush();
                rest.await();
                out.write(movie, part, movie.length - part);
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interrupt is wrapped in
                // one.
                throw new IOException(e);
            }
        });
        server.start();
        try {
            MoviePlayerAdView view = newAdView("http://127.0.0.1:" + server.getAddress().getPort() + "/movie.mp4", null);
            view.resume();
            surfaceAvailable();
            await(() -> current.playerState == PlayerState.PAUSE);
            shadowOf(Looper.getMainLooper()).idle();
            current.start();
            await(() -> current.playerState == PlayerState.STALL);
            shadowOf(Looper.getMainLooper()).idle();
            int stalledAt = current.getPositionMs();
            // The moov box takes up part of the first 40% of the bytes, so fewer than 40% of the
            // frames have arrived and the stall falls before 500 ms.
            assertTrue(stalledAt < 500);
            assertEquals(MoviePlayerAdView.PlayerState.PREPARING, view.state); // buffering

            rest.countDown();
            await(() -> current.playerState == PlayerState.COMPLETE);
            assertTrue(current.getPositionMs() > 850);
            shadowOf(Looper.getMainLooper()).idle();
            // the view left buffering, played on and saw the end
            assertEquals(MoviePlayerAdView.PlayerState.PLAYBACK_COMPLETED, view.state);
            assertTrue(((AdController) view.adEvents).errors.isEmpty());
        } finally {
            // Releasing the latch again frees a handler thread still blocked if an assertion
            // failed before the release above.
            rest.countDown();
            server.stop(0);
        }
    }

    @Test
    public void streamsMovieWhileItDownloads() throws Exception {
        byte[] movie = movie();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/movie.mp4", exchange -> {
            exchange.sendResponseHeaders(200, movie.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(movie);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The cache file sits in a dl folder under the temporary folder. After playback ends,
            // its bytes must equal the served movie exactly.
            CacheStore store = new CacheStore(new File(tmp.getRoot(), "dl/movie.mp4"));
            MoviePlayer player = newPlayer(store, null, base + "/movie.mp4");
            player.prepare();
            surfaceAvailable();
            await(() -> player.playerState == PlayerState.PAUSE);
            player.start();
            await(() -> player.playerState == PlayerState.COMPLETE);
            assertArrayEquals(movie, Files.readAllBytes(store.file.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadAndParseErrorsReachListener() throws Exception {
        // A moov holding only an empty free box has no tracks, and the player is expected to fail
        // with a container parse error.
        MoviePlayer broken = newPlayer(cached(box("moov", box("free")), Integer.MAX_VALUE), null);
        broken.prepare();
        await(() -> broken.playerState == PlayerState.ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        // remove(0) empties the list, so the size check below counts only the second player's
        // error.
        assertEquals(ErrorCode.PLAYER_PARSING_CONTAINER_MALFORMED, errors.remove(0).code);

        // The server has no context, so it answers the request for /missing.mp4 with 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            MoviePlayer failing = newPlayer(new CacheStore(new File(tmp.getRoot(), "missing.mp4")), null, base + "/missing.mp4");
            failing.prepare();
            await(() -> failing.playerState == PlayerState.ERROR);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, errors.size());
            assertEquals(ErrorCode.HTTP_DOWNLOAD_CLIENT_UNEXPECTED_RESPONSE_CODE, errors.get(0).code);
        } finally {
            server.stop(0);
        }
    }

    // The movie ad view over the partial-cache player, as AdViewBase.create makes it; a movie given
    // is cached whole, else it is downloaded from the URL.
    MoviePlayerAdView newAdView(String url, byte[] cached) throws Exception {
        // All four constructor arguments are null, and the fields the view needs are set one by
        // one below. looperProvider is the test's HandlerThread, so the view's player runs on the
        // looper that await idles.
        PlayerContext playerContext = new PlayerContext(null, null, null, null);
        playerContext.movieCache = new MovieCache(tmp.newFolder());
        playerContext.logger = new Logger();
        playerContext.looperProvider = thread;
        playerContext.dispatcher = new Dispatcher();
        SourceInfo source = source(url);
        source.metadata = new AdMetadata();
        source.format = new AdFormat();
        source.settings = new AdSettings();
        source.cache = playerContext.movieCache;
        source.componentFactory = new ComponentFactory(playerContext.movieCache);
        if (cached != null) {
            // The movie goes into the file the cache maps the primary asset to, so the player
            // finds it already filled.
            Files.write(source.cache.get(source.item.primary).file.toPath(), cached);
        }
        AdController controller = new AdController(source);
        controller.triggerSet = new TriggerSet(source.adInfo, null, new a_2());
        MoviePlayerAdView view = (MoviePlayerAdView) AdViewBase.create(context, playerContext, source, new WindowState(controller), controller);
        // current and textureView are taken from the view, so await and surfaceAvailable act on
        // the player that the view built.
        current = (MoviePlayer) view.moviePlayer;
        textureView = current.videoSurface.textureView;
        return view;
    }

    MoviePlayer newPlayer(CacheStore store, StallConfig stall) {
        return newPlayer(store, stall, null);
    }

    MoviePlayer newPlayer(CacheStore store, StallConfig stall, String url) {
        // A fresh TextureView for each player, kept in the field so surfaceAvailable reaches the
        // view this player listens to.
        textureView = new TextureView(context);
        PlaybackController compositor = new PlaybackController(context, null, listener,
                new FrameLayout(context), null, null, textureView);
        SourceInfo source = source(url);
        // stall is null everywhere except the watchdog test.
        source.config = new PlayerConfig(null, stall);
        // The player gets the test's looper, the same one that await and advance idle.
        current = new MoviePlayer(listener, store, source, new Dispatcher(), compositor, textureView, looper, new Logger());
        return current;
    }

    static SourceInfo source(String url) {
        // url is null for players fed from a ready cache file, so the Asset then has no URL to
        // download from.
        Trigger start = new Trigger(new TimeRange(2, 2, 0, 0.0));
        SourceInfo source = new SourceInfo(new AdInfo(new ContentId("cc1"), null, ContentType.MOVIE, 1000, start, start, null, null, null, null),
                null, PlayerType.LEGACY_PARTIAL_CACHE_PLAYER, false, null);
        source.item = new Item("cc1", ContentType.MOVIE, new Asset(url), null);
        return source;
    }

    void surfaceAvailable() {
        // Calls by hand the surface listener the player put on the TextureView, with a 16 × 16
        // surface. Each test that waits for PAUSE calls this after prepare.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 16, 16);
    }

    /**
     * Lets the player, audio and reader threads run, advancing the clock, until the condition
     * holds. Idling the player looper runs its clock's animation frames, so a playback runs on
     * until it pauses, stalls or completes.
     */
    void await(BooleanSupplier condition) throws InterruptedException {
        // 2000 rounds of 5 ms give a playback up to 10 s of clock. The 1 ms real sleep lets
        // threads outside the loopers, such as the reader, make progress between rounds.
        for (int i = 0; i < 2000; i++) {
            shadowOf(looper).idle();
            // The audio looper is looked up afresh each round, because the decoder and renderer
            // may still be null. It is idled only while its thread is alive.
            AudioDecoder decoder = current.sessionState.audioDecoder;
            AudioRenderer renderer = decoder == null ? null : decoder.renderer;
            Handler audio = renderer == null ? null : renderer.handler;
            if (audio != null && audio.getLooper().getThread().isAlive()) {
                shadowOf(audio.getLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                shadowOf(looper).idle(); // lets the task that got there finish
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            Thread.sleep(1);
        }
        fail("condition not reached in " + current.playerState);
    }

    void advance(int ms) {
        // Steps the clock 5 ms at a time and idles only the player looper, so advance(200) makes
        // 40 steps. Unlike await, it neither sleeps nor checks a condition.
        for (int i = 0; i < ms; i += 5) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            shadowOf(looper).idle();
        }
    }

    CacheStore cached(byte[] movie, int length) throws IOException {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes at most length bytes, so Integer.MAX_VALUE gives the whole movie and a
            // smaller length gives a truncated file.
            out.write(movie, 0, Math.min(length, movie.length));
        }
        return new CacheStore(file);
    }

    // An MP4 of frames / 10 s: moov first, then frames pairs of a 100-byte video frame and a
    // 64-byte audio frame, 100 ms apart; frame i is filled with i + 1 (video) or i + 101 (audio).
    byte[] movie() {
        // The moov's size does not depend on the offsets it holds. It is built once with 0 to
        // learn its length, then again with the real start of the mdat body: the moov length plus
        // the 8-byte mdat header. The offsets are thus absolute file positions.
        byte[] moov = moov(0);
        moov = moov(moov.length + 8);
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            mdat.write(frame(100, i + 1), 0, 100);
            mdat.write(frame(64, i + 101), 0, 64);
        }
        // The mdat body is frames × 164 bytes, 1640 for 10.
        return cat(moov, box("mdat", mdat.toByteArray()));
    }

    byte[] audioBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            out.write(frame(64, i + 101), 0, 64);
        }
        return out.toByteArray();
    }

    byte[] moov(int mdatBody) {
        int[] videoOffsets = new int[frames];
        int[] audioOffsets = new int[frames];
        for (int i = 0; i < frames; i++) {
            // Pairs are 164 bytes apart with video first, so audio frame i starts 100 bytes after
            // video frame i. For example, frame 1 is at mdatBody + 164 for video and mdatBody +
            // 264 for audio.
            videoOffsets[i] = mdatBody + i * 164;
            audioOffsets[i] = videoOffsets[i] + 100;
        }
        byte[] avc1 = box("avc1", new byte[24], shorts(320, 240), new byte[50]);
        byte[] mp4a = box("mp4a", new byte[16], shorts(1, 16, 0, 0), ints(8000 << 16));
        return box("moov", trak("vide", avc1, 100, videoOffsets), trak("soun", mp4a, 64, audioOffsets));
    }

    byte[] trak(String handler, byte[] entry, int size, int[] offsets) {
        int[] sizes = new int[frames];
        Arrays.fill(sizes, size);
        // mdhd sets a 1000-unit timescale and a duration of frames × 100 units. stts gives every
        // sample a delta of 100, so samples fall 100 ms apart.
        return box("trak", box("mdia", box("mdhd", ints(0, 0, 0, 1000, frames * 100, 0)),
                box("hdlr", ints(0, 0), handler.getBytes(StandardCharsets.US_ASCII), new byte[13]),
                box("minf", box("stbl", box("stsd", ints(0, 1), entry), box("stts", ints(0, 1, frames, 100)),
                        box("stsz", ints(0, 0, frames), ints(sizes)), box("stsc", ints(0, 1, 1, 1, 1)),
                        box("stco", ints(0, frames), ints(offsets))))));
    }

    static byte[] box(String type, byte[]... parts) {
        // The 4-byte size counts the 8 header bytes too, e.g. box("free") is 8 bytes long and says
        // 8.
        byte[] body = cat(parts);
        return cat(ints(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] ints(int... values) {
        // ByteBuffer writes big-endian by default, the byte order the MP4 box fields use.
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        for (int v : values) {
            buffer.putInt(v);
        }
        return buffer.array();
    }

    static byte[] shorts(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(2 * values.length);
        for (int v : values) {
            // Each value is cut to its low 16 bits.
            buffer.putShort((short) v);
        }
        return buffer.array();
    }

    static byte[] frame(int size, int fill) {
        byte[] frame = new byte[size];
        // Filling every byte with one value makes each frame recognisable, e.g. audio frame 0 is
        // 64 bytes of 101.
        Arrays.fill(frame, (byte) fill);
        return frame;
    }
}
