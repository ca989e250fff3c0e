/*
 * Turns TimeAnimator frames into a playback clock in microseconds and posts each reading to a
 * MoviePlayer as a ClockUpdateTask. The listener must be a MoviePlayer, or the cast fails on the
 * first frame. start sets the base time and begins ticking; stop ends the animator.
 */
package media.cache.loader;

import android.animation.TimeAnimator;

import player.ClockUpdateTask;
import player.MoviePlayer;

public final class FrameClock implements TimeAnimator.TimeListener {
    public interface FrameListener {
    }

    public final FrameListener listener;
    public boolean paused;
    public TimeAnimator animator;
    public long startTime;
    public long elapsed;
    public boolean firstFrame;

    public FrameClock(FrameListener listener) {
        this.listener = listener;
        paused = false;
        animator = null;
        startTime = 0L;
        elapsed = 0L;
        firstFrame = true;
    }

    /**
     * Does nothing when no animator is running; a later start creates a new one.
     */
    public void stop() {
        TimeAnimator anim = animator;
        if (anim == null) {
            return;
        }
        anim.end();
        animator = null;
    }

    public void start(long startTimeUs) {
        startTime = startTimeUs;
        elapsed = 0L;
        firstFrame = true;
        TimeAnimator anim = new TimeAnimator();
        animator = anim;
        anim.setTimeListener(this);
        animator.start();
    }

    /**
     * The first frame reports startTime unchanged, and later frames add deltaTimeMs times 1000.
     * Frames while paused add nothing, so paused time never advances the clock. Example: start at
     * 2,000,000 µs, then frames of 16 ms report 2,016,000 and 2,032,000.
     */
    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTimeMs, long deltaTimeMs) {
        if (paused) {
            return;
        }

        MoviePlayer player;
        ClockUpdateTask task;

        if (firstFrame) {
            firstFrame = false;
            long timeUs = startTime;
            player = (MoviePlayer) listener;
            task = new ClockUpdateTask(player, timeUs);
        } else {
            elapsed += deltaTimeMs * 1000L;
            long timeUs = startTime + elapsed;
            player = (MoviePlayer) listener;
            task = new ClockUpdateTask(player, timeUs);
        }

        player.postAction(task);
    }
}
