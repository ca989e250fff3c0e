/*
 * Stand-in compositor task run on the main thread: playback has stalled.
 */
package render;

import view.PlaybackController;

public final class CompositorStallTask implements Runnable {
    public final PlaybackController compositor;

    public CompositorStallTask(PlaybackController compositor) {
        this.compositor = compositor;
    }

    @Override
    public final void run() {
        compositor.onPause();
    }
}
