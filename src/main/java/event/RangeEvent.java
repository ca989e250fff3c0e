package event;

/**
 * The server event of type sent when the movie reaches range.
 */
public final class RangeEvent {
    public final TimeRange range;
    public final int type;

    public RangeEvent(TimeRange range, int type) {
        this.range = range;
        this.type = type;
    }
}
