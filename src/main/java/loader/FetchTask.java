/*
 * Runs the fetch loop once, and on the first attempt with a 2xx answer builds the source data from
 * the body and publishes it. Publishing replaces the state holder's snapshot, saves it and takes
 * the listener list, all under the holder's lock. The listeners are then told on handler, outside
 * the lock.
 */
package loader;

import android.os.Handler;

import common.Result;
import evrivik.session.LoadException;
import fetch.HttpFetcher;
import fetch.ResponseData;
import media.MediaContext;
import revision.Revision;
import state.SnapshotListener;
import state.SourceManager;
import state.SourceSnapshot;
import state.StateHolder;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;

/**
 * Fetches the ad list, tried up to attempts times, and makes the answer the new snapshot; its
 * listeners hear of it on handler.
 */
public final class FetchTask implements Runnable {
    public final String request;
    public final Function<String, SourceData> responseBuilder;
    public final Map cache;
    public final SourceManager sourceManager;
    public final HttpFetcher fetcher;
    public final Handler handler;
    public final MediaContext mediaContext;
    public final int attempts;
    public final LoadCoordinator coordinator;

    public FetchTask(String request, Function<String, SourceData> responseBuilder, Map cache, SourceManager sourceManager, HttpFetcher fetcher, Handler handler, MediaContext mediaContext, int attempts, LoadCoordinator coordinator) {
        this.request = request;
        this.responseBuilder = responseBuilder;
        this.cache = cache;
        this.sourceManager = sourceManager;
        this.fetcher = fetcher;
        this.handler = handler;
        this.mediaContext = mediaContext;
        this.attempts = attempts;
        this.coordinator = coordinator;
    }

    @Override
    public void run() {
        // Attempts follow each other with no delay; if every one fails or gets a non-2xx answer,
        // nothing is published and no listener is told. With attempts at 0, nothing is fetched.
        for (int i = 0; i < this.attempts; i++) {
            Result<ResponseData, LoadException> result = this.fetcher.fetch(this.request, "GET", null, null);
            if (result.success && result.value.code / 100 == 2) {
                publish(this.responseBuilder.apply(result.value.text()));
                return;
            }
        }
    }

    private void publish(SourceData data) {
        StateHolder stateHolder = this.sourceManager.stateHolder;
        SourceSnapshot snapshot;
        ArrayList listeners;
        synchronized (stateHolder.lock) {
            Revision old = stateHolder.snapshot != null ? stateHolder.snapshot.revision : null;
            // Revisions count up from 1: with no snapshot the first one is 1, and a snapshot at
            // revision 4 is replaced by revision 5.
            snapshot = new SourceSnapshot(data, new Revision(old != null ? old.number + 1 : 1), System.currentTimeMillis());
            stateHolder.snapshot = snapshot;
            stateHolder.snapshotStore.save(snapshot);
            listeners = stateHolder.listeners.copy();
        }
        // The loop uses the snapshot and listener list taken under the lock, so it needs no lock
        // of its own.
        this.handler.post(() -> {
            for (SnapshotListener listener : (ArrayList<SnapshotListener>) listeners) {
                listener.onSnapshot(snapshot);
            }
        });
    }
}
