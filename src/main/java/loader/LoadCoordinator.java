/*
 * Holds what one fetch of the ad list needs, all fixed at construction, plus one mutable flag,
 * started, guarded by lock. Nothing here runs a fetch. The executor, fetcher, handler and cache
 * are only carried for the code that uses them.
 */
package loader;

import android.os.Handler;

import fetch.HttpFetcher;
import media.MediaContext;
import state.SourceManager;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * What a fetch of the ad list needs; started is set, under lock, once the first fetch starts.
 */
public final class LoadCoordinator {
    public final Object lock = new Object();
    /**
     * Plain and not volatile, so reads and writes must hold lock to be seen correctly across
     * threads.
     */
    public boolean started;
    public final Executor executor;
    public final String request;
    public final Function<String, SourceData> responseBuilder;
    public final Map cache;
    public final SourceManager sourceManager;
    public final HttpFetcher fetcher;
    public final Handler handler;
    public final MediaContext mediaContext;

    public LoadCoordinator(Executor executor, String request, Function<String, SourceData> responseBuilder, Map cache, SourceManager sourceManager, HttpFetcher fetcher, Handler handler, MediaContext mediaContext) {
        this.executor = executor;
        this.request = request;
        this.responseBuilder = responseBuilder;
        this.cache = cache;
        this.sourceManager = sourceManager;
        this.fetcher = fetcher;
        this.handler = handler;
        this.mediaContext = mediaContext;
    }
}
