/*
 * Models the media3 player front as state objects: each event returns the state to keep. Idle
 * holds the resume position and volume until both a surface and a prepare arrive, then opens a
 * player and hands it to Active in PREPARING. Active drives the wrapper, posts the results to the
 * handler, and on release returns to a new Idle carrying position and volume.
 */
package player2;

import evrivik.session.LoadException;

/**
 * One state of the media3 player front. PlayerStateHandler calls these on the main thread and keeps
 * the state each call returns. Unlisted events leave a state as it is; an error or a release ends
 * the current player in every state that has one.
 */
public abstract class StateMachine {
    public final PlayerView view;
    /**
     * Expected to be the PlayerStateHandler; handler() casts it, so any other Listener fails with
     * a ClassCastException on the first post.
     */
    public final Listener listener;

    StateMachine(PlayerView view, Listener listener) {
        this.view = view;
        this.listener = listener;
    }

    /** The view has a surface to play on. */
    public interface Listener {
        void onLoad();
    }

    final PlayerStateHandler handler() {
        return (PlayerStateHandler) listener;
    }

    public StateMachine onLoad() { return this; }

    public StateMachine onPrepare() { return this; }

    public StateMachine onStart() { return this; }

    public StateMachine onPause() { return this; }

    public StateMachine onReset() { return this; }

    public StateMachine onRelease() { return this; }

    public StateMachine onBuffering() { return this; }

    public StateMachine onReady() { return this; }

    public StateMachine onEnded() { return this; }

    public StateMachine onError(LoadException e) { return this; }

    public abstract void onMute(boolean muted);

    public abstract int getPosition();

    /**
     * No player yet, or released: waits for both the surface (onLoad) and a prepare, then opens a
     * player at the kept position and volume.
     */
    public static final class Idle extends StateMachine {
        final int position;
        boolean audible;
        boolean loaded;
        boolean prepareRequested;

        public Idle(PlayerView view, Listener listener, int position, boolean audible) {
            super(view, listener);
            this.position = position;
            this.audible = audible;
            // Read at creation, since a surface that already exists may not be announced again; a
            // new Idle after release starts loaded if the view still has one.
            this.loaded = view.textureView.isAvailable();
        }

        @Override
        public StateMachine onLoad() {
            loaded = true;
            // Opening needs both events in either order: a prepare before the surface waits here
            // with prepareRequested set, and the surface's onLoad then opens the player.
            return prepareRequested ? open() : this;
        }

        @Override
        public StateMachine onPrepare() {
            prepareRequested = true;
            return loaded ? open() : this;
        }

        @Override
        public StateMachine onRelease() {
            // Clears a pending prepare so a surface arriving after release does not open a player.
            prepareRequested = false;
            return this;
        }

        private StateMachine open() {
            ExoPlayerWrapper player = view.open();
            // Volume is applied and a nonzero kept position sought before prepare, so playback
            // starts there; position 0 skips the seek.
            player.setAudible(audible);
            if (position > 0) {
                player.seekTo(position);
            }
            player.prepare();
            return new Active(this, player, Active.PREPARING);
        }

        @Override
        public void onMute(boolean muted) {
            audible = !muted;
        }

        @Override
        public int getPosition() {
            return position;
        }
    }

    /** A player exists; phase says what it is doing. */
    static final class Active extends StateMachine {
        /**
         * The event handlers below act only from the phases they test and otherwise keep this
         * state; onStart, for one, acts only from PAUSED.
         */
        static final int PREPARING = 0, PAUSED = 1, PLAYING = 2, BUFFERING = 3, ENDED = 4, FAILED = 5;

        final ExoPlayerWrapper player;
        final int phase;

        Active(StateMachine from, ExoPlayerWrapper player, int phase) {
            super(from.view, from.listener);
            this.player = player;
            this.phase = phase;
        }

        private StateMachine to(int next) {
            return next == phase ? this : new Active(this, player, next);
        }

        @Override
        public StateMachine onReady() {
            if (phase == PREPARING) {
                // A prepared player stands paused; pausing also drops the seek's buffering deadline.
                player.pausePlayer();
                handler().postPrepared();
                return to(PAUSED);
            }
            // BUFFERING here means data came back after a stall, so playback continues and
            // recovery is reported with the current position.
            if (phase == BUFFERING) {
                player.play();
                handler().postRecovered(getPosition());
                return to(PLAYING);
            }
            return this;
        }

        @Override
        public StateMachine onStart() {
            if (phase != PAUSED) {
                return this;
            }
            player.play();
            handler().postResumed(getPosition());
            return to(PLAYING);
        }

        @Override
        public StateMachine onPause() {
            if (phase != PLAYING && phase != BUFFERING) {
                return this;
            }
            player.pausePlayer();
            handler().postPaused(getPosition());
            return to(PAUSED);
        }

        @Override
        public StateMachine onBuffering() {
            // Only a stall during playback is tracked; a buffering report while paused or
            // preparing is ignored.
            if (phase != PLAYING) {
                return this;
            }
            // Playback goes on once data arrives, unless the buffering deadline passes first.
            player.playAndSchedule();
            handler().postStalled(getPosition());
            return to(BUFFERING);
        }

        @Override
        public StateMachine onEnded() {
            if (phase != PLAYING && phase != BUFFERING) {
                return this;
            }
            player.pausePlayer();
            handler().postComplete(getPosition());
            return to(ENDED);
        }

        @Override
        public StateMachine onReset() {
            // PREPARING and FAILED ignore reset; from any other phase, including ENDED, the movie
            // returns to 0 and stands PAUSED.
            if (phase == FAILED || phase == PREPARING) {
                return this;
            }
            player.seekTo(0);
            player.pausePlayer();
            handler().postReset();
            return to(PAUSED);
        }

        @Override
        public StateMachine onRelease() {
            if (phase == FAILED) {
                return this;
            }
            // Position and volume are read before release because both come from the player.
            // Example: releasing while PLAYING at 12000 ms posts paused at 12000 and the next open
            // seeks to 12000; from ENDED the kept position is 0, so no seek.
            int position = getPosition();
            if (phase == PLAYING || phase == BUFFERING) {
                handler().postPaused(position);
            }
            boolean audible = player.isAudible();
            player.release();
            return new Idle(view, listener, phase == ENDED ? 0 : position, audible);
        }

        @Override
        public StateMachine onError(LoadException e) {
            if (phase == FAILED) {
                return this;
            }
            // Read before release, as getPosition asks the player; the FAILED state then keeps the
            // released player and ignores later errors and releases.
            int position = getPosition();
            player.release();
            handler().postErrorEvent(position, e);
            return to(FAILED);
        }

        @Override
        public void onMute(boolean muted) {
            if (phase != FAILED) {
                player.setAudible(!muted);
            }
        }

        @Override
        public int getPosition() {
            return player.getPositionMillis();
        }
    }
}
