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

    public final long startTimeMillis;
    public final long durationMillis;
    public Map extras;
    public boolean isLoaded;
    public final PlayerType playerType;
    public TimeRange timeRange;
    public AdContext context;
    public final int index;
    public final double ratio;
    public final Format format;
    public final boolean autoPlay;

    /**
     * Stores the values as given; extras, isLoaded, timeRange and context stay unset until assigned later.
     */
    public PlaybackSession(
            AdInfo adInfo,
            SourceRef source,
            int index,
            Format format,
            PlayerType playerType,
            boolean autoPlay,
            long startTimeMillis,
            long durationMillis,
            double ratio) {
        this.source = source;
        this.adInfo = adInfo;
        this.index = index;
        this.format = format;
        this.playerType = playerType;
        this.autoPlay = autoPlay;
        this.startTimeMillis = startTimeMillis;
        this.durationMillis = durationMillis;
        this.ratio = ratio;
    }
    /**
     * Takes ad info, source, player type, auto-play and duration from sourceInfo, which must not
     * be null. The volume argument is stored as ratio.
     */
    public PlaybackSession(
            SourceInfo sourceInfo,
            int viewIndex,
            Format format,
            long playbackStartTimeMillis,
            double movieVolume) {
        this(
                sourceInfo.adInfo,
                sourceInfo.source,
                viewIndex,
                format,
                sourceInfo.playerType,
                sourceInfo.autoPlay,
                playbackStartTimeMillis,
                sourceInfo.durationMillis(),
                movieVolume);
    }
}
