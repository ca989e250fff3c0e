/*
 * Coordinates one cached media load through a LoaderSession that is handed to callbacks run on the
 * loader's Handler. Callbacks such as PrepareCallback, DataReadCallback and ResetCallback receive
 * the current session as their argument, and errors funnel through failWithError so the session
 * ends in its error state and the event sink hears about it at most once per session. Player-side
 * threads pull parsed samples with pollAudioSample and pollVideoSample, which share the session's
 * chunk queues with DataReadCallback under per-track locks and trigger further fetching when a
 * queue runs low.
 */
package media.cache.loader;

import android.os.Handler;
import android.os.Looper;

import dispatch.Dispatcher;

import ad.render.Logger;

import evrivik.session.LoadException;

import player.MoviePlayer;

import cache.CacheStore;

import source.SourceInfo;

import callback.Callback;

public final class CacheLoader implements Loader.Listener {
    public final Logger logger;
    public final Looper looper;
    public final Dispatcher scheduler;
    public final CacheStore cacheStore;
    public final SourceInfo sourceInfo;
    public final EventSinkProvider eventSink;
    /**
     * Set outside this file and cleared to null by ResetCallback; while it is null, postError
     * posts nothing.
     */
    public Handler handler;
    /**
     * Also cleared by ResetCallback; the runnables read it when they run, not when they are
     * posted, so they always see the session current at that moment.
     */
    public LoaderSession session;

    public CacheLoader(Logger logger,
                       CacheStore cacheStore,
                       SourceInfo sourceInfo,
                       Dispatcher scheduler,
                       EventSinkProvider eventSinkProvider,
                       Looper looper) {
        this.logger = logger;
        this.cacheStore = cacheStore;
        this.sourceInfo = sourceInfo;
        this.scheduler = scheduler;
        this.eventSink = eventSinkProvider;
        this.looper = looper;
    }

    /**
     * Posts to the front of the handler queue so the failure is handled before any data callbacks
     * already waiting, and the session is looked up when the runnable runs.
     */
    public final void postError(LoadException error) {
        Callback callback = new Callback() {
            @Override
            public final void invoke(Object obj) {
                LoaderSession session = (LoaderSession)obj;
                failWithError(session, error);
            }
        };
        if (handler != null) {
            try {
                // The runnable catches any Throwable from the callback and turns it into a
                // LOADER_CALLBACK_FAILED error.
                handler.postAtFrontOfQueue(new FrontCallbackRunnable(this, callback));
            } catch (IllegalStateException e) {

            }
        }
    }

    /**
     * Marks the session as failed and reports the error once.
     */
    public final void failWithError(LoaderSession session, LoadException error) {
        // ERROR is terminal, so a second failure on the same session is dropped instead of
        // reported again.
        if (session.state == LoaderSession.STATE_ERROR) {
            return;
        }
        session.state = LoaderSession.STATE_ERROR;
        ((MoviePlayer) eventSink).reportError(error);
    }

    /**
     * Returns the next audio chunk, or null outside the data state or when none is ready; asks for
     * more data whenever fewer than 3 remain.
     */
    public final Chunk pollAudioSample() {
        // The field is read once into a local so the whole poll works on one session even if a
        // reset replaces the field meanwhile.
        LoaderSession session = this.session;
        Chunk chunk = null;
        if (session.state != LoaderSession.STATE_DATA) {
            return null;
        }
        boolean shouldIssueLoadRequest;
        synchronized (session.audioLock) {
            if (!session.audioChunks.isEmpty()) {
                chunk = session.audioChunks.pollFirst();
            }
            // The low-water check runs after the removal. With 3 chunks queued, polling one leaves
            // 2, so more is fetched; with 4 queued, 3 remain and nothing is requested.
            shouldIssueLoadRequest = session.audioChunks.size() < 3;
        }
        if (shouldIssueLoadRequest) {
            // Called outside the lock so the queue is not held while the request does its work.
            session.request.fetchMore();
        }
        return chunk;
    }

    /**
     * Same as pollAudioSample, for the video queue and its own lock.
     */
    public final Chunk pollVideoSample() {
        LoaderSession session = this.session;
        Chunk chunk = null;
        if (session.state != LoaderSession.STATE_DATA) {
            return null;
        }
        boolean shouldIssueLoadRequest;
        synchronized (session.videoLock) {
            if (!session.videoChunks.isEmpty()) {
                chunk = session.videoChunks.pollFirst();
            }
            shouldIssueLoadRequest = session.videoChunks.size() < 3;
        }
        if (shouldIssueLoadRequest) {
            session.request.fetchMore();
        }
        return chunk;
    }
}
