package media.cache.loader;

import ad.render.Logger;

public abstract class TrackState {
    public final Logger logger;
    public BoxParser.BoxReader boxReader;
    public boolean prepared;
    public int count;
    public int index;
    public boolean closed;
    public int position;

    /**
     * Counters start at zero and closed at false; position keeps its Java default.
     */
    public TrackState(Logger logger) {
        this.count = 0;
        this.index = 0;
        this.closed = false;
        this.logger = logger;
    }
}
