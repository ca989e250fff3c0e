package model;

import core.ContentType;
import event.RangeEvent;
import event.TimeRange;
import event.TimedEvent;
import tracking.AdContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One ad as the server described it.
 */
public final class AdInfo {
    public final ContentId contentId;
    public final String cacheKey;
    public final ContentType contentType;
    public final Integer durationMillis;
    public final Trigger loadedTrigger;
    public final Trigger viewableTrigger;
    /**
     * Server events sent when the movie reaches a range; only the first of a range is sent.
     */
    public final List rangeEvents;
    /**
     * Actions (URLs to ping) run when the movie reaches a range.
     */
    public final List events;
    public final List trackingEntries;
    public final AdContext context;

    public AdInfo(ContentId contentId, String cacheKey, ContentType contentType, Integer durationMillis, Trigger loadedTrigger, Trigger viewableTrigger, List rangeEvents, List events, List trackingEntries, AdContext context) {
        this.contentId = contentId;
        this.cacheKey = cacheKey;
        this.contentType = contentType;
        this.durationMillis = durationMillis;
        this.loadedTrigger = loadedTrigger;
        this.viewableTrigger = viewableTrigger;
        this.rangeEvents = rangeEvents;
        this.events = events;
        this.trackingEntries = trackingEntries;
        this.context = context;
    }

    /**
     * The ranges the range and timed events wait for.
     */
    public Set<TimeRange> timeRanges() {
        Set<TimeRange> ranges = new HashSet<>();
        if (this.rangeEvents != null) {
            for (RangeEvent event : (List<RangeEvent>) this.rangeEvents) {
                ranges.add(event.range);
            }
        }
        if (this.events != null) {
            for (TimedEvent event : (List<TimedEvent>) this.events) {
                ranges.add(event.range);
            }
        }
        return ranges;
    }
}
