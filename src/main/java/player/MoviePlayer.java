/*
 * Drives movie playback as a state machine on one player thread: public commands and loader events
 * are posted through postAction onto playerThreadHandler, and any Throwable there becomes a
 * reported error. A CacheLoader supplies chunks that fillBuffers moves into two SampleQueues,
 * shared through one SampleStream with the audio PlaybackController and the VideoController.
 * Preparation runs from INIT to a rendered first frame and PAUSE; start then asks VideoSurface for
 * a surface and climbs through video and audio preparation to PLAYING. Stalls arm a polling
 * watchdog keyed by stallToken, and listener notices go to the main thread through mainHandler.
 */
package player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import ad.render.Logger;
import app.audio.PlaybackController;
import app.audio.SampleQueue;
import cache.CacheStore;
import callback.Callback;
import common.States;
import config.StallConfig;
import config.TimeoutConfig;
import dispatch.Dispatcher;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import media.cache.loader.CacheLoader;
import media.cache.loader.CallbackRunnable;
import media.cache.loader.Chunk;
import media.cache.loader.EventSinkProvider;
import media.cache.loader.FrameClock;
import media.cache.loader.FrontCallbackRunnable;
import media.cache.loader.LoaderSession;
import media.cache.loader.PrepareCallback;
import media.cache.loader.ResetCallback;
import media.cache.loader.SampleStream;
import source.SourceInfo;
import video.VideoController;
import video.VideoRenderer;

public final class MoviePlayer implements AdPlayer, EventSinkProvider, FrameClock.FrameListener, VideoSurface.SurfaceCallback, VideoController.Listener, PlaybackController.AudioSink {
    /**
     * Uptime in milliseconds after which a running stall watchdog reports STALL_TIMEOUT; set from
     * stallConfig.timeoutMs each time a watchdog is armed.
     */
    public long stallDeadline;
    /**
     * Main-looper handler for listener notices such as pause, resume, stall, complete and error.
     */
    public final Handler mainHandler;
    public PlayerState playerState;
    // token of the pending stall watchdog callbacks, null while none is scheduled
    public Object stallToken;
    /**
     * Handler on the looper given to the constructor; postAction, reportError and the stall
     * watchdog all post here, and both controllers are built on its looper.
     */
    public final Handler playerThreadHandler;
    public final AdPlayer.MoviePlayerListener playerListener;
    /**
     * Lead added to the current position as the fill target: with the default 2000000 and a
     * position of 1000000 µs, fillBuffers pulls samples up to 3000000 µs.
     */
    public final long baseTimeUs;
    public final StallConfig stallConfig;
    public final view.PlaybackController compositor;
    public final VideoSurface videoSurface;
    /**
     * Gets this player as its event sink; its handler and session are replaced on each prepare.
     */
    public final CacheLoader mediaSource;
    public final FrameClock syncClock;
    public final SampleQueue audioQueue;
    public final SampleQueue videoQueue;
    public final SampleStream sessionState;
    public final PlaybackController audioController;
    public final VideoController videoController;
    public final Logger logger;

    public MoviePlayer(AdPlayer.MoviePlayerListener listener, CacheStore cacheStore, SourceInfo sourceInfo, Dispatcher dispatcher, view.PlaybackController compositor, TextureView textureView, Looper looper, Logger logger) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.playerState = PlayerState.INIT;
        this.stallToken = null;
        this.playerThreadHandler = new Handler(looper);
        this.playerListener = listener;
        this.baseTimeUs = getTimeoutUs(sourceInfo.config.timeout);
        this.stallConfig = sourceInfo.config.stall;
        this.compositor = compositor;
        compositor.init();
        this.videoSurface = new VideoSurface(textureView, logger);
        // Surface callbacks are registered with the player-thread handler.
        this.videoSurface.setListener(this, this.playerThreadHandler);
        this.mediaSource = new CacheLoader(logger, cacheStore, sourceInfo, dispatcher, this, looper);
        this.syncClock = new FrameClock(this);
        this.audioQueue = new SampleQueue();
        this.videoQueue = new SampleQueue();
        // The stream wraps the queues created just above, so player.audioQueue and
        // session.audioQueue are one object, and likewise for video.
        this.sessionState = new SampleStream(this.audioQueue, this.videoQueue);
        // Both controllers get this player back as their sink or listener.
        this.audioController = new PlaybackController(this.playerThreadHandler.getLooper(), this.sessionState, this);
        this.videoController = new VideoController(this.playerThreadHandler.getLooper(), this.sessionState, this);
        this.logger = logger;
    }

    /**
     * A null config gives 2000000. Otherwise seconds is converted to microseconds, so a value of 3
     * yields 3000000.
     */
    public static long getTimeoutUs(TimeoutConfig timeoutConfig) {
        if (timeoutConfig == null) {
            return 2000000L;
        }
        return timeoutConfig.seconds * 1000000L;
    }

    /**
     * Playback ends when either track has ended and the position has passed its last sample; audio
     * counts only while enabled. Example: video ended with lastTimeUs 10000000 and a position of
     * 10000001 gives true even while audio is still loading.
     */
    public static boolean isEndReached(MoviePlayer player, long presentationTimeUs) {
        SampleQueue audioQueue = player.audioQueue;
        if (audioQueue.enabled && audioQueue.endOfStream && presentationTimeUs > audioQueue.lastTimeUs) {
            return true;
        }
        SampleQueue videoQueue = player.videoQueue;
        return videoQueue.endOfStream && presentationTimeUs > videoQueue.lastTimeUs;
    }

    /**
     * Checks only the current position, without the baseTimeUs lead: enabled, unfinished audio
     * must reach it, and video must reach it or have ended. Example: audio lastTimeUs 4000000 at
     * position 4500000 gives false.
     */
    public static boolean isBufferReady(MoviePlayer player, long presentationTimeUs) {
        SampleQueue audioQueue = player.audioQueue;
        if (audioQueue.enabled && !audioQueue.endOfStream && audioQueue.lastTimeUs < presentationTimeUs) {
            return false;
        }
        SampleQueue videoQueue = player.videoQueue;
        return videoQueue.endOfStream || videoQueue.lastTimeUs >= presentationTimeUs;
    }

    @Override
    public final void reset() {
        postAction(new Callback() {
            @Override
            public final void invoke(Object obj) {
                SampleStream session = (SampleStream) obj;
                MoviePlayer player = MoviePlayer.this;
                player.logger.getClass();
                try {
                    session.positionUs = 0L;
                    // A null token drops every pending message on the player thread, including
                    // watchdog polls and queued actions.
                    player.playerThreadHandler.removeCallbacksAndMessages(null);
                    player.playerState = PlayerState.INIT;
                    player.syncClock.stop();
                    PlaybackController audioController = player.audioController;
                    // In the states States.ordinal maps to 2 through 7 the session's audio decoder
                    // is stopped and dropped and the controller returns to state 1, in which
                    // ClockUpdateTask skips trimming the audio queue.
                    switch (States.ordinal(audioController.state)) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            session.audioDecoder.stop();
                            session.audioDecoder = null;
                            audioController.state = 1;
                            break;
                        default:
                            break;
                    }
                    player.videoController.getClass();
                    VideoRenderer videoRenderer = session.videoRenderer;
                    if (videoRenderer != null) {
                        videoRenderer.stop();
                        session.videoRenderer = null;
                    }
                    CacheLoader loader = player.mediaSource;
                    Handler loaderHandler = loader.handler;
                    if (loaderHandler != null) {
                        // The loader reset goes to the front of its handler's queue so it runs
                        // ahead of pending load work; an IllegalStateException from posting is
                        // ignored so teardown continues.
                        ResetCallback resetCallback = new ResetCallback(loader);
                        try {
                            loaderHandler.postAtFrontOfQueue(new FrontCallbackRunnable(loader, resetCallback));
                        } catch (IllegalStateException ignored) {}
                    }
                    player.audioQueue.clear();
                    player.videoQueue.clear();
                } catch (Throwable t) {
                    player.reportError(new LoadException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_RELEASE_FAILED, null, t, null));
                }
                // prepare posts a new task, so preparation restarts only after this teardown has
                // finished.
                MoviePlayer.this.prepare();
            }
        });
    }

    /**
     * The task goes to the front of the player queue, ahead of waiting actions. It leaves ERROR,
     * in which pause, prepare, start, setAudible and clock ticks all do nothing.
     */
    public final void reportError(final LoadException loadException) {
        Callback action = new Callback() {
            @Override
            public final void invoke(Object obj) {
                SampleStream session = (SampleStream) obj;
                MoviePlayer player = MoviePlayer.this;
                player.playerState = PlayerState.ERROR;
                player.syncClock.stop();
                PlaybackController audioController = MoviePlayer.this.audioController;
                switch (States.ordinal(audioController.state)) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        session.audioDecoder.stop();
                        session.audioDecoder = null;
                        audioController.state = 1;
                        break;
                    default:
                        break;
                }
                MoviePlayer.this.videoController.getClass();
                VideoRenderer videoRenderer = session.videoRenderer;
                if (videoRenderer != null) {
                    videoRenderer.stop();
                    session.videoRenderer = null;
                }
                CacheLoader loader = MoviePlayer.this.mediaSource;
                Handler loaderHandler = loader.handler;
                if (loaderHandler != null) {
                    ResetCallback resetCallback = new ResetCallback(loader);
                    try {
                        loaderHandler.postAtFrontOfQueue(new FrontCallbackRunnable(loader, resetCallback));
                    } catch (IllegalStateException ignored) {}
                }
                MoviePlayer.this.audioQueue.clear();
                MoviePlayer.this.videoQueue.clear();
                // The listener hears of the error on the main thread only after audio, video,
                // loader and queues are torn down.
                MoviePlayer.this.mainHandler.post(new ErrorNotifyRunnable(MoviePlayer.this, loadException));
            }
        };
        this.playerThreadHandler.postAtFrontOfQueue(new ActionRunnable(this, action));
    }

    /**
     * Runs the callback on the player thread with sessionState as its argument; anything it throws
     * is reported as an uncaught-exception error instead of reaching the looper.
     */
    public final void postAction(final Callback action) {
        this.playerThreadHandler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    action.invoke(MoviePlayer.this.sessionState);
                } catch (Throwable t) {
                    MoviePlayer.this.reportError(new LoadException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_UNCAUGHT_EXCEPTION, null, t, null));
                }
            }
        });
    }

    // pulls loaded samples into both queues until they reach fillTimeUs; true when both got there
    public final boolean fillBuffers(long fillTimeUs) {
        boolean audioReady;
        while (true) {
            // Polls audio chunks one at a time until lastTimeUs reaches fillTimeUs or the loader
            // returns null; a disabled or ended track counts as ready at once.
            if (this.audioQueue.enabled && !this.audioQueue.endOfStream && this.audioQueue.lastTimeUs < fillTimeUs) {
                Chunk sample = this.mediaSource.pollAudioSample();
                if (sample != null) {
                    this.audioQueue.add(sample);
                    continue;
                }
                // A null poll means the loader has nothing more yet, so the track is not ready.
                audioReady = false;
            } else {
                audioReady = true;
            }
            break;
        }
        boolean videoReady;
        while (true) {
            // Video has no enabled flag and is always filled.
            if (!this.videoQueue.endOfStream && this.videoQueue.lastTimeUs < fillTimeUs) {
                Chunk sample = this.mediaSource.pollVideoSample();
                if (sample != null) {
                    this.videoQueue.add(sample);
                    continue;
                }
                videoReady = false;
            } else {
                videoReady = true;
            }
            break;
        }
        return audioReady && videoReady;
    }

    @Override
    public final void pause() {
        postAction(new Callback() {
            @Override
            public final void invoke(Object obj) {
                SampleStream session = (SampleStream) obj;
                PlayerState state = MoviePlayer.this.playerState;
                // In the active states pausing stops clock, compositor, audio and the video
                // renderer; the renderer stays in the session, and onSurfaceCreated later restarts
                // that same renderer.
                if (state == PlayerState.REQUESTING_SURFACE_FOR_PLAYING || state == PlayerState.VIDEO_PREPARING || state == PlayerState.AUDIO_PREPARING || state == PlayerState.PLAYING) {
                    MoviePlayer player = MoviePlayer.this;
                    player.mainHandler.post(new PauseNotifyRunnable(player));
                    player.playerState = PlayerState.PAUSE;
                    player.syncClock.stop();
                    player.compositor.stop();
                    player.audioController.pause(session);
                    player.videoController.getClass();
                    VideoRenderer videoRenderer = session.videoRenderer;
                    if (videoRenderer != null) {
                        videoRenderer.stop();
                    }
                } else if (state == PlayerState.STALL) {
                    MoviePlayer player = MoviePlayer.this;
                    player.mainHandler.post(new PauseNotifyRunnable(player));
                    player.playerState = PlayerState.STALL_PAUSE;
                    Object token = player.stallToken;
                    if (token != null) {
                        player.playerThreadHandler.removeCallbacksAndMessages(token);
                        player.stallToken = null;
                    }
                }
            }
        });
    }

    @Override
    public final void prepare() {
        postAction(new Callback() {
            @Override
            public final void invoke(Object obj) {
                MoviePlayer player = MoviePlayer.this;
                PlayerState state = player.playerState;
                // Only INIT may prepare; repeated calls, or a prepare after reportError during
                // reset, land here.
                if (state != PlayerState.INIT) {
                    Logger logger = player.logger;
                    String.format("prepare unexpected state: %s", state.toString());
                    logger.getClass();
                } else {
                    player.playerState = PlayerState.WAITING_METADATA;
                    try {
                        CacheLoader loader = player.mediaSource;
                        Handler loaderHandler = loader.handler;
                        if (loaderHandler != null) {
                            ResetCallback resetCallback = new ResetCallback(loader);
                            try {
                                loaderHandler.postAtFrontOfQueue(new FrontCallbackRunnable(loader, resetCallback));
                            } catch (IllegalStateException ignored) {}
                        }
                        // A fresh LoaderSession and a new Handler on the loader's looper replace
                        // the old ones once the old handler has been told to reset.
                        loader.session = new LoaderSession();
                        loader.handler = new Handler(loader.looper);
                        loader.getClass();
                        PrepareCallback prepareCallback = new PrepareCallback(loader);
                        Handler sessionHandler = loader.handler;
                        if (sessionHandler != null) {
                            try {
                                sessionHandler.post(new CallbackRunnable(loader, prepareCallback));
                            } catch (IllegalStateException ignored) {}
                        }
                    } catch (Throwable t) {
                        MoviePlayer.this.reportError(new LoadException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_PREPARE_FAILED, null, t, null));
                    }
                }
            }
        });
    }

    @Override
    public final void release() {
        Logger logger = this.logger;
        logger.getClass();
    }

    @Override
    public final void start() {
        postAction(new Callback() {
            @Override
            public final void invoke(Object obj) {
                MoviePlayer player = MoviePlayer.this;
                PlayerState state = player.playerState;
                Handler handler;
                ResumeNotifyRunnable notifyRunnable;
                // Resuming a paused stall returns to STALL and re-arms the watchdog with a
                // deadline counted from now; playback itself waits for onDataLoaded.
                if (state == PlayerState.STALL_PAUSE) {
                    player.playerState = PlayerState.STALL;
                    StallConfig stallConfig = player.stallConfig;
                    if (stallConfig != null && stallConfig.timeoutMs != null && player.stallToken == null) {
                        player.stallToken = new Object();
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Example: timeoutMs 3000 at uptime 10000 gives deadline 13000; the first
                        // poll runs at 10500, and the first poll later than 13000 reports
                        // STALL_TIMEOUT.
                        player.stallDeadline = player.stallConfig.timeoutMs + uptimeMillis;
                        if (player.stallToken != null) {
                            if (SystemClock.uptimeMillis() > player.stallDeadline) {
                                player.reportError(new LoadException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT));
                            } else {
                                player.playerThreadHandler.postAtTime(new StallTimeoutRunnable(player), player.stallToken, SystemClock.uptimeMillis() + 500L);
                            }
                        }
                    }
                    handler = player.mainHandler;
                    notifyRunnable = new ResumeNotifyRunnable(player);
                } else {
                    if (state != PlayerState.PAUSE) {
                        Logger logger = player.logger;
                        String.format("start unexpected state: %s", state);
                        logger.getClass();
                        return;
                    }
                    // From PAUSE the resume continues in onSurfaceCreated once VideoSurface
                    // supplies a surface.
                    player.playerState = PlayerState.REQUESTING_SURFACE_FOR_PLAYING;
                    player.videoSurface.requestSurface();
                    handler = player.mainHandler;
                    notifyRunnable = new ResumeNotifyRunnable(player);
                }
                // Both branches notify the listener of the resume at once, before playback has
                // reached PLAYING.
                handler.post(notifyRunnable);
            }
        });
    }

    /**
     * The loader queued new samples. A stall (not a stall paused by the caller) ends once both
     * tracks are filled from the stalled position on, as the clock tick fills them: the watchdog is
     * cancelled and playback carries on as start() does from PAUSE.
     */
    public final void onDataLoaded() {
        postAction(new Callback() {
            @Override
            public final void invoke(Object obj) {
                SampleStream session = (SampleStream) obj;
                MoviePlayer player = MoviePlayer.this;
                // The fill target includes the baseTimeUs lead, while a tick stalls as soon as the
                // bare position is uncovered, so a stall ends only once both tracks are queued to
                // position plus baseTimeUs or have ended.
                if (player.playerState != PlayerState.STALL || !player.fillBuffers(session.positionUs + player.baseTimeUs)) {
                    return;
                }
                if (player.stallToken != null) {
                    // Cancels the pending watchdog polls by their token.
                    player.playerThreadHandler.removeCallbacksAndMessages(player.stallToken);
                    player.stallToken = null;
                }
                player.playerState = PlayerState.REQUESTING_SURFACE_FOR_PLAYING;
                player.videoSurface.requestSurface();
                player.mainHandler.post(new ResumeNotifyRunnable(player));
            }
        });
    }

    @Override
    public final void onSurfaceCreated(Surface surface) {
        PlayerState state = this.playerState;
        PlayerState nextState;
        if (state == PlayerState.REQUESTING_SURFACE_FOR_FIRST_FRAME) {
            VideoController videoController = this.videoController;
            SampleStream session = this.sessionState;
            videoController.getClass();
            // The video queue is sought to the session position so the renderer, started on the
            // new surface, draws from there; the session must hold a renderer at this point.
            session.videoQueue.seek(session.positionUs);
            session.videoRenderer.start(surface, session.positionUs);
            nextState = PlayerState.FIRST_FRAME_RENDERING;
        } else {
            if (state != PlayerState.REQUESTING_SURFACE_FOR_PLAYING) {
                Logger logger = this.logger;
                String.format("onSurfaceCreate unexpected state: %s", state);
                logger.getClass();
                return;
            }
            VideoController videoController = this.videoController;
            SampleStream session = this.sessionState;
            videoController.getClass();
            session.videoQueue.seek(session.positionUs);
            session.videoRenderer.start(surface, session.positionUs);
            nextState = PlayerState.VIDEO_PREPARING;
        }
        // VideoReadyTask carries on from FIRST_FRAME_RENDERING or VIDEO_PREPARING.
        this.playerState = nextState;
    }

    @Override
    public final void onSurfaceRecreated() {
        PlayerState state = this.playerState;
        VideoRenderer videoRenderer;
        // A surface lost while the first frame is drawing sends the player back to wait for a
        // first-frame surface.
        if (state != PlayerState.FIRST_FRAME_RENDERING) {
            if (state != PlayerState.VIDEO_PREPARING && state != PlayerState.AUDIO_PREPARING && state != PlayerState.PLAYING) {
                return;
            }
            // During active playback the player goes back to waiting for a surface and stops
            // clock, compositor and audio; onSurfaceCreated then restarts video from
            // VIDEO_PREPARING.
            this.playerState = PlayerState.REQUESTING_SURFACE_FOR_PLAYING;
            this.syncClock.stop();
            this.compositor.stop();
            this.audioController.pause(this.sessionState);
            VideoController videoController = this.videoController;
            SampleStream session = this.sessionState;
            videoController.getClass();
            videoRenderer = session.videoRenderer;
            if (videoRenderer == null) {
                return;
            }
        } else {
            this.playerState = PlayerState.REQUESTING_SURFACE_FOR_FIRST_FRAME;
            VideoController videoController = this.videoController;
            SampleStream session = this.sessionState;
            videoController.getClass();
            videoRenderer = session.videoRenderer;
            if (videoRenderer == null) {
                return;
            }
        }
        // The renderer is stopped but kept, so onSurfaceCreated can start it on the next surface.
        videoRenderer.stop();
    }

    @Override
    public final int getPositionMs() {
        // Truncates to whole milliseconds, so 1234999 µs gives 1234; main-thread notices such as
        // ResumeNotifyRunnable call it, and it reads positionUs without posting to the player
        // thread.
        return (int) (this.sessionState.positionUs / 1000L);
    }

    @Override
    public final void setAudible(final boolean audible) {
        postAction(new Callback() {
            @Override
            public final void invoke(Object obj) {
                SampleStream session = (SampleStream) obj;
                MoviePlayer player = MoviePlayer.this;
                // Ignored after an error, and when the flag already has the requested value.
                if (player.playerState != PlayerState.ERROR) {
                    boolean current = session.audible;
                    boolean willPlay = audible;
                    if (current != willPlay) {
                        session.audible = willPlay;
                        PlaybackController audioController = player.audioController;
                        if (willPlay) {
                            // Turning sound on: when States.ordinal gives 6 the state becomes 3;
                            // when it gives 7 the state becomes 5, audio is sought to the session
                            // position, the clock restarts paused from the sought time and the
                            // decoder starts. Other states only record the flag.
                            int ordinal = States.ordinal(audioController.state);
                            if (ordinal != 6) {
                                if (ordinal == 7) {
                                    audioController.state = 5;
                                    long startPositionUs = session.audioQueue.seek(session.positionUs);
                                    FrameClock clock = ((MoviePlayer) audioController.sink).syncClock;
                                    clock.paused = true;
                                    clock.startTime = startPositionUs;
                                    clock.elapsed = 0L;
                                    clock.firstFrame = true;
                                    session.audioDecoder.start();
                                }
                            } else {
                                audioController.state = 3;
                            }
                        } else {
                            // Turning sound off: ordinal 2 becomes state 7 and ordinals 3 to 5
                            // become 8; from 3 and 4 the clock's paused flag is cleared, and from
                            // 3, 4 and 5 the decoder is stopped.
                            int ordinal = States.ordinal(audioController.state);
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    if (ordinal != 4) {
                                        if (ordinal != 5) {
                                            return;
                                        }
                                        audioController.state = 8;
                                    } else {
                                        audioController.state = 8;
                                        ((MoviePlayer) audioController.sink).syncClock.paused = false;
                                    }
                                    session.audioDecoder.stop();
                                } else {
                                    audioController.state = 8;
                                    ((MoviePlayer) audioController.sink).syncClock.paused = false;
                                    session.audioDecoder.stop();
                                    MoviePlayer sink = (MoviePlayer) audioController.sink;
                                    sink.getClass();
                                    // From ordinal 3 an AudioReadyTask is also posted, so a player
                                    // still in AUDIO_PREPARING moves on to PLAYING.
                                    sink.postAction(new AudioReadyTask(sink));
                                }
                            } else {
                                audioController.state = 7;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Transitions set in this class: prepare moves INIT to WAITING_METADATA, and reset returns to
     * INIT. start goes from PAUSE through REQUESTING_SURFACE_FOR_PLAYING, VIDEO_PREPARING and
     * AUDIO_PREPARING to PLAYING. Ticks leave PLAYING for COMPLETE or STALL, pause turns STALL
     * into STALL_PAUSE, and reportError sets ERROR from any state.
     */
    public enum PlayerState {
        INIT,
        WAITING_METADATA,
        REQUESTING_SURFACE_FOR_FIRST_FRAME,
        FIRST_FRAME_RENDERING,
        PAUSE,
        REQUESTING_SURFACE_FOR_PLAYING,
        VIDEO_PREPARING,
        AUDIO_PREPARING,
        PLAYING,
        COMPLETE,
        STALL,
        STALL_PAUSE,
        ERROR
    }
}
