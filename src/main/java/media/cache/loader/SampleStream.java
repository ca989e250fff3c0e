package media.cache.loader;

import app.audio.AudioDecoder;
import app.audio.SampleQueue;
import video.FrameSink;
import video.ProgressListener;

/**
 * Pairs a fixed source queue with a sink; listener, loader, offset and active are assigned later.
 */
public final class SampleStream {
    public final SampleQueue source;
    public final FrameSink sink;
    public ProgressListener listener;
    public AudioDecoder loader;
    public long offset;
    public boolean active;

    public SampleStream(SampleQueue source, FrameSink sink) {
        this.source = source;
        this.sink = sink;
    }
}
