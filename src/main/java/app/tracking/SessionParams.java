/*
 * Holds the ad info, source, optional LoadException, format, time and optional duration for one
 * session, all fixed after construction. The second constructor takes the ad info and duration
 * from a possibly null SourceInfo and delegates to the first constructor.
 */
package app.tracking;

import evrivik.session.LoadException;
import format.Format;
import model.AdInfo;
import source.SourceInfo;
import source.SourceRef;

public final class SessionParams {
    public final AdInfo adInfo;
    public final SourceRef source;
    /**
     * This is a boxed Long so it can be absent; readers must check for null before unboxing.
     */
    public final Long durationMillis;
    public final LoadException error;
    public final Format format;
    public final long timeMillis;
    public SessionParams(
            AdInfo adInfo,
            SourceRef source,
            LoadException error,
            Format format,
            long timeMillis,
            Long durationMillis) {
        this.adInfo = adInfo;
        this.source = source;
        this.error = error;
        this.format = format;
        this.timeMillis = timeMillis;
        this.durationMillis = durationMillis;
    }
    /**
     * A null sourceInfo leaves both adInfo and durationMillis null. Otherwise
     * durationMillis holds the ad duration.
     */
    public SessionParams(
            SourceInfo sourceInfo,
            SourceRef source,
            LoadException error,
            Format format,
            long timeMillis) {
        // Each ternary tests sourceInfo separately, so a null sourceInfo never reaches a member
        // access while source, error, format and time still pass through.
        this(
                sourceInfo != null ? sourceInfo.adInfo : null,
                source,
                error,
                format,
                timeMillis,
                sourceInfo != null ? sourceInfo.durationMillis() : null);
    }
}
