/*
 * Builds TimeRange values: fixed start, mid and end constants that differ only in their last
 * argument, and quartile ranges at a quarter, a half and three quarters of a duration.
 */
package app.tracking;

import event.TimeRange;

/**
 * Helper functions to create some special movie time ranges (quartiles, start, mid, end).
 */
public abstract class QuartileRanges {
    public static final TimeRange START_RANGE = new TimeRange(2, 2, 0L, 0.0);
    public static final TimeRange MID_RANGE = new TimeRange(2, 2, 0L, 0.5);
    public static final TimeRange END_RANGE = new TimeRange(2, 2, 0L, 1.0);
    public static TimeRange firstQuartile(long timeMillis) {
        return new TimeRange(1, 3, timeMillis / 4L, 0.0);
    }
    public static TimeRange midpoint(long timeMillis) {
        return new TimeRange(1, 3, timeMillis / 2L, 0.0);
    }
    public static TimeRange thirdQuartile(long timeMillis) {
        // Multiplying before dividing keeps precision: 10 ms gives 30 / 4 = 7, whereas 10 / 4 * 3
        // would give 6.
        return new TimeRange(1, 3, timeMillis * 3L / 4L, 0.0);
    }
}
