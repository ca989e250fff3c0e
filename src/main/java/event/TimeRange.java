package event;

/**
 * A point of playback: type 1 ranges are at ms milliseconds, type 2 at ratio of the duration. Equal
 * fields are the same range.
 */
public final class TimeRange {
    public final int type;
    public final int mode;
    public final long ms;
    public final double ratio;

    public TimeRange(int type, int mode, long ms, double ratio) {
        this.type = type;
        this.mode = mode;
        this.ms = ms;
        this.ratio = ratio;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimeRange)) {
            return false;
        }
        TimeRange other = (TimeRange) o;
        return this.type == other.type && this.mode == other.mode && this.ms == other.ms && Double.compare(this.ratio, other.ratio) == 0;
    }

    @Override
    public int hashCode() {
        return ((this.type * 31 + this.mode) * 31 + Long.hashCode(this.ms)) * 31 + Double.hashCode(this.ratio);
    }

    @Override
    public String toString() {
        return this.type + ":" + this.mode + ":" + this.ms + ":" + this.ratio;
    }
}
