/*
 * Pairs the ad list data with its revision and the time, in milliseconds, the snapshot was taken.
 */
package state;

import loader.SourceData;
import revision.Revision;

/**
 * The cached ad list at one time.
 */
public final class SourceSnapshot {
    public final SourceData data;
    public final Revision revision;
    public final long timeMillis;

    public SourceSnapshot(SourceData data, Revision revision, long timeMillis) {
        this.data = data;
        this.revision = revision;
        this.timeMillis = timeMillis;
    }
}
