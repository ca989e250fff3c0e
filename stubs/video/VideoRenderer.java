/*
 * Stand-in for a video renderer (a MediaCodec decoding to the surface). It decodes nothing: it
 * takes frames from the video queue as their time comes, the last one taken being the one "shown".
 */
package video;

import android.media.MediaFormat;
import android.view.Surface;

import app.audio.SampleQueue;
import media.cache.loader.Chunk;

public final class VideoRenderer {
    public final MediaFormat format;
    public final SampleQueue queue;
    public final VideoController controller;
    public Surface surface;
    public boolean started;

    public VideoRenderer(MediaFormat format, SampleQueue queue, VideoController controller) {
        this.format = format;
        this.queue = queue;
        this.controller = controller;
    }

    public final void start(Surface surface, long positionUs) {
        this.surface = surface;
        started = true;
        controller.awaitFirstFrame(this);
    }

    /** Shows the next queued frame; false while there is none. */
    public final boolean renderFirstFrame() {
        Chunk frame = queue.dequeueSample();
        if (frame == null) {
            return false;
        }
        return true;
    }

    public final void update(long positionUs) {
        while (started && !queue.samples.isEmpty() && queue.samples.peekFirst().timeUs <= positionUs) {
            queue.dequeueSample();
        }
    }

    public final void stop() {
        started = false;
    }
}
