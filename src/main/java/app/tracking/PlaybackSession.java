/*
 * Holds the inputs of one playback event: ad info, source, event type, format, player type,
 * auto-play flag, play time, duration and progress. Those are final; extras, isLoaded, timeRange
 * and context are mutable and are filled in after construction. The second constructor derives
 * most of its values from a SourceInfo and delegates to the first constructor.
 */
package app.tracking;

import event.TimeRange;
import format.Format;
import model.AdInfo;
import source.SourceInfo;
import source.SourceRef;
import tracking.AdContext;

import java.util.Map;

/**
 * Internal object for the playback session.
 */
public final class PlaybackSession {

    public final AdInfo adInfo;
    public final SourceRef source;

    public final long playTimeMillis;
    public final long durationMillis;
    /**
     * This field is null until assigned, since neither constructor sets it.
     */
    public Map extras;
    public boolean isLoaded;
    public final PlayerType playerType;
    public TimeRange timeRange;
    public AdContext context;
    public final int eventType;
    public final double progress;
    public final Format format;
    public final boolean autoPlay;

    /**
     * Stores the values as given; extras, isLoaded, timeRange and context stay unset until assigned later.
     */
    public PlaybackSession(
            AdInfo adInfo,
            SourceRef source,
            int eventType,
            Format format,
            PlayerType playerType,
            boolean autoPlay,
            long playTimeMillis,
            long durationMillis,
            double progress) {
        this.source = source;
        this.adInfo = adInfo;
        this.eventType = eventType;
        this.format = format;
        this.playerType = playerType;
        this.autoPlay = autoPlay;
        this.playTimeMillis = playTimeMillis;
        this.durationMillis = durationMillis;
        this.progress = progress;
    }
    /**
     * Takes ad info, source, player type, auto-play and duration from sourceInfo, which must not
     * be null.
     */
    public PlaybackSession(
            SourceInfo sourceInfo,
            int eventType,
            Format format,
            long playTimeMillis,
            double progress) {
        // The arguments are reordered into the primary constructor's order. Duration comes from
        // sourceInfo.durationMillis() and is read once, at construction.
        this(
                sourceInfo.adInfo,
                sourceInfo.source,
                eventType,
                format,
                sourceInfo.playerType,
                sourceInfo.autoPlay,
                playTimeMillis,
                sourceInfo.durationMillis(),
                progress);
    }
}
