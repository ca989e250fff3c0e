/*
 * Builds a single tracking URL from the playback session and fires it once with the HTTP fetcher,
 * ignoring the result. Event type, play time, duration, progress, player type and autoplay are
 * always sent; content id, audibility, context, time range and extra pairs only when present.
 */
package task;

import android.net.Uri;

import app.tracking.PlaybackSession;
import evrivik.session.AdContextHolder;
import fetch.HttpFetcher;

import java.util.Map;

/**
 * Sends one server event: a GET of the event URL whose query carries the session's values.
 */
public final class EventTask implements Runnable {
    public final PlaybackSession session;
    public final AdContextHolder contextHolder;
    public final HttpFetcher fetcher;

    public EventTask(PlaybackSession session, AdContextHolder contextHolder, HttpFetcher fetcher) {
        this.session = session;
        this.contextHolder = contextHolder;
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        PlaybackSession s = this.session;
        // A missing player type is sent as ply=-1; the other values are the String.valueOf forms
        // of the session fields.
        Uri.Builder builder = Uri.parse(this.contextHolder.eventUrl).buildUpon()
                .appendQueryParameter("ev", String.valueOf(s.eventType))
                .appendQueryParameter("pt", String.valueOf(s.playTimeMillis))
                .appendQueryParameter("dur", String.valueOf(s.durationMillis))
                .appendQueryParameter("pr", String.valueOf(s.progress))
                .appendQueryParameter("ply", String.valueOf(s.playerType != null ? s.playerType.value : -1))
                .appendQueryParameter("ap", s.autoPlay ? "1" : "0");
        if (s.adInfo != null) {
            builder.appendQueryParameter("cid", String.valueOf(s.adInfo.contentId));
        }
        if (s.format != null) {
            builder.appendQueryParameter("au", s.format.isAudible() ? "1" : "0");
        }
        if (s.context != null) {
            builder.appendQueryParameter("ctx", s.context.value);
        }
        if (s.timeRange != null) {
            builder.appendQueryParameter("tr", s.timeRange.toString());
        }
        if (s.extras != null) {
            // Extras are appended after the fixed parameters; appendQueryParameter adds rather
            // than replaces, so an extra key equal to a fixed one sends both, and null keys or
            // values become the text null.
            for (Map.Entry entry : (Iterable<Map.Entry>) s.extras.entrySet()) {
                builder.appendQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        this.fetcher.fetch(builder.build().toString(), "GET", null, null);
    }
}
