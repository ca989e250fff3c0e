/*
 * Stand-in compositor task run on the main thread: playback has completed.
 */
package render;

import view.PlaybackController;

public final class CompositorCompleteTask implements Runnable {
    public final PlaybackController compositor;

    public CompositorCompleteTask(PlaybackController compositor) {
        this.compositor = compositor;
    }

    @Override
    public final void run() {
        compositor.onPause();
    }
}
