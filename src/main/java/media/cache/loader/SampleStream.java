package media.cache.loader;

import app.audio.AudioDecoder;
import app.audio.SampleQueue;
import video.VideoRenderer;

/**
 * Pairs the fixed audio and video queues; the renderer, decoder, position and the audible flag are
 * assigned later.
 */
public final class SampleStream {
    public final SampleQueue audioQueue;
    public final SampleQueue videoQueue;
    public VideoRenderer videoRenderer;
    public AudioDecoder audioDecoder;
    public long positionUs;
    public boolean audible;

    public SampleStream(SampleQueue audioQueue, SampleQueue videoQueue) {
        this.audioQueue = audioQueue;
        this.videoQueue = videoQueue;
    }
}
