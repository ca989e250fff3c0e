package player;

import evrivik.session.LoadException;

/**
 * A movie player as MoviePlayerAdView drives it: prepared, started and paused by viewability,
 * reset for a replay and released when the view leaves the window.
 */
public interface AdPlayer {
    void prepare();

    void start();

    void pause();

    void reset();

    void release();

    /** True plays the sound track, false plays silently. */
    void setAudible(boolean audible);

    int getPositionMs();

    /**
     * Told on the main thread when the player is ready, buffers, stands reset at the start,
     * completes or fails.
     */
    interface MoviePlayerListener {
        void onPrepared();

        void onBufferingStart();

        void onReset();

        void onPlaybackComplete(int positionMs);

        void onError(LoadException error);
    }
}
