/*
 * Stand-in compositor task run on the main thread: playback has paused.
 */
package render;

import view.PlaybackController;

public final class CompositorPauseTask implements Runnable {
    public final PlaybackController compositor;

    public CompositorPauseTask(PlaybackController compositor) {
        this.compositor = compositor;
    }

    @Override
    public final void run() {
        compositor.onPause();
    }
}
