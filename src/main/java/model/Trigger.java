package model;

import event.TimeRange;

/**
 * The point of playback at which an impression counts.
 */
public final class Trigger {
    public final TimeRange range;

    public Trigger(TimeRange range) {
        this.range = range;
    }
}
