package media.cache.loader;

import ad.render.MediaContext;

import buffering.BufferHolder;

public abstract class TrackState {
    public final MediaContext buffer;
    public BufferHolder callbackHandle;
    public int count;
    public int index;
    public boolean closed;
    public int position;

    /**
     * Counters start at zero and closed at false; position and callbackHandle keep Java defaults.
     */
    public TrackState(MediaContext buffer) {
        this.count = 0;
        this.index = 0;
        this.closed = false;
        this.buffer = buffer;
    }
}
