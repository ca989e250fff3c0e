package app.tracking;

import evrivik.session.LoadException;
import format.Format;
import model.AdInfo;
import source.SourceInfo;
import source.SourceRef;

public final class SessionParams {
    public final AdInfo adInfo;
    public final SourceRef source;
    public final Long responseTimeMillis;
    public final LoadException adResponse;
    public final Format format;
    public final long timeMillis;
    public SessionParams(
            AdInfo adInfo,
            SourceRef source,
            LoadException adResponse,
            Format format,
            long streamMillis,
            Long responseTimeMillis) {
        this.adInfo = adInfo;
        this.source = source;
        this.adResponse = adResponse;
        this.format = format;
        this.timeMillis = streamMillis;
        this.responseTimeMillis = responseTimeMillis;
    }
    /**
     * A null sourceInfo leaves both adInfo and responseTimeMillis null. Otherwise
     * responseTimeMillis holds the ad duration, not a response time.
     */
    public SessionParams(
            SourceInfo sourceInfo,
            SourceRef source,
            LoadException adResponse,
            Format format,
            long streamMillis) {
        // The ternary has to yield a boxed Long. A long-typed branch here would unbox null and
        // throw.
        this(
                sourceInfo != null ? sourceInfo.adInfo : null,
                source,
                adResponse,
                format,
                streamMillis,
                sourceInfo != null ? sourceInfo.durationMillis() : null);
    }
}
