/*
 * Stand-in for the ad SDK core's ad controller (com.five_corp.ad, not part of this project): it
 * holds what the ad views read and records what they report, without the core's logic.
 */
package com.five_corp.ad;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ad.render.AdListener;
import ad.render.AdViewBase;
import app.tracking.TriggerSet;
import common.PlaybackSink;
import download.DownloadManager;
import evrivik.session.AdEventReporter;
import evrivik.session.LoadException;
import source.SourceInfo;

public class AdController implements AdListener {
    public AdViewBase view;
    public boolean ended;
    public boolean requested;
    public WeakReference<SourceInfo> sourceRef;
    public DownloadManager downloadManager;
    public Long timeoutMillis;
    public long deadlineMillis;
    public TriggerSet triggerSet;
    public AdMediaView mediaView;
    public AdOverlay overlay;
    public AdEventListener eventListener;
    public Object sessionInfo;
    public AdConfig adConfig = new AdConfig();
    public AdEventReporter eventReporter;
    /** Playback progress handed to the event reports. */
    public double elapsed;
    /** The ad renderer that follows the movie, and the movie's duration it is given. */
    public PlaybackSink renderer;
    public Integer durationMs;

    public int readyCount;
    public final List<LoadException> errors = new ArrayList<>();
    public double lastViewability;

    public AdController(SourceInfo source) {
        this.sourceRef = new WeakReference<>(source);
    }

    public void onReady() {
        readyCount++;
    }

    public void reportError(int positionMs, LoadException error) {
        errors.add(error);
    }

    public void reportViewability(long timeMillis, double viewability) {
        lastViewability = viewability;
    }

    /** The placement's settings; format selects the ad spec. */
    public static final class AdConfig {
        public Object format;
    }

    /** Told when the movie completes and when it is reset for a replay. */
    public interface AdEventListener {
        void onComplete(long positionMs, Object sessionInfo);

        void onReset(boolean replay, long positionMs, Object sessionInfo);
    }
}
