package event;

/**
 * A URL pinged when the movie reaches range.
 */
public final class TimedEvent {
    public final TimeRange range;
    public final String action;

    public TimedEvent(TimeRange range, String action) {
        this.range = range;
        this.action = action;
    }
}
