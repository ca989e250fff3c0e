/*
 * Drives the movie player's state machine from a single main-thread Handler. Each command
 * (prepare, start, pause, reset, release, mute, load) and each event from the player wrapper
 * (ready, buffering, ended, error) is posted there and applied as state = state.onX(...).
 * Transitions therefore run one at a time, in posting order, whatever thread the call came from,
 * and the current StateMachine returns its successor, which replaces it. The pause, resume, stall
 * and recovery posts update the MoviePlayerAdView and its AdController instead: they stop trigger
 * play-time counting and report to the event reporter. Complete, error, prepared and reset are
 * forwarded to the listener.
 */
package player2;

import android.os.Handler;
import android.os.Looper;

import ad.render.MoviePlayerAdView;

import app.tracking.TriggerRegistration;

import com.five_corp.ad.AdController;

import player.AdPlayer;

import evrivik.session.AdEventReporter;
import evrivik.session.LoadException;

import java.util.ArrayList;

public final class PlayerStateHandler implements AdPlayer, PlayerStateTarget, StateMachine.Listener {
    public final Handler handler;
    public StateMachine state;
    public final AdPlayer.MoviePlayerListener target;

    public PlayerStateHandler(PlayerView view, AdPlayer.MoviePlayerListener target) {
        this.handler = new Handler(Looper.getMainLooper());
        this.target = target;
        // Registers this object as the view's listener, so the view's load notification arrives at
        // onLoad and becomes a posted transition.
        view.setListener(this);
        state = new StateMachine.Idle(view, this, 0, true);
    }

    @Override
    public final void prepare() {
        // Posted rather than run inline, so the state field is only reassigned on the main thread.
        handler.post(this::handlePrepare);
    }

    @Override
    public final void start() {
        handler.post(this::handleStart);
    }

    @Override
    public final void pause() {
        handler.post(this::handlePause);
    }

    @Override
    public final void release() {
        handler.post(this::handleRelease);
    }

    public final void postError(final LoadException e) {
        handler.post(() -> handleError(e));
    }

    @Override
    public final void reset() {
        handler.post(this::handleReset);
    }

    @Override
    public final int getPositionMs() {
        // Reads the current state directly without posting, so transitions still queued on the
        // handler are not yet reflected.
        return state.getPosition();
    }

    @Override
    public final void setAudible(boolean audible) {
        // Converts audible into the muted flag that the state machine expects.
        postMute(!audible);
    }

    public final void postMute(boolean muted) {
        handler.post(() -> handleMute(muted));
    }

    public final void postComplete(final int position) {
        handler.post(() -> forwardComplete(position));
    }

    /**
     * The listener must be a MoviePlayerAdView; these forwards cast it.
     */
    private void forwardComplete(int position) {
        ((MoviePlayerAdView) target).onPlaybackComplete(position);
    }

    public final void postErrorEvent(int position, LoadException e) {
        handler.post(() -> forwardErrorEvent(position, e));
    }

    private void forwardErrorEvent(int position, LoadException e) {
        ((MoviePlayerAdView) target).onError(e);
    }

    @Override
    public final void onLoad() {
        handler.post(this::handleLoad);
    }

    // ==================state from here==================
    private void handleLoad() {
        state = state.onLoad();
    }

    private void handlePrepare() {
        state = state.onPrepare();
    }

    private void handleStart() {
        state = state.onStart();
    }

    private void handlePause() {
        state = state.onPause();
    }

    private void handleReset() {
        state = state.onReset();
    }

    private void handleRelease() {
        state = state.onRelease();
    }

    private void handleError(LoadException e) {
        state = state.onError(e);
    }

    private void handleMute(boolean mute) {
        // Mute is applied to the current state without replacing it, so muting never changes the
        // state.
        state.onMute(mute);
    }

    private void handleBuffering() {
        state = state.onBuffering();
    }

    private void handleReady() {
        state = state.onReady();
    }

    // ==================state end==================
    public final void postPaused(int position) {
        handler.post(() -> handlePaused(position));
    }

    public final void postResumed(int position) {
        handler.post(() -> handleResumed(position));
    }

    public final void postRecovered(int position) {
        handler.post(() -> handleRecovered(position));
    }

    public final void postStalled(int position) {
        handler.post(() -> this.handleStalled(position));
    }

    public final void notifyReady() {
        handler.post(this::handleReady);
    }

    public final void notifyBuffering() {
        handler.post(this::handleBuffering);
    }

    public final void notifyEnded() {
        handler.post(this::handleEnded);
    }

    public final void postPrepared() {
        handler.post(target::onPrepared);
    }

    public final void postReset() {
        handler.post(target::onReset);
    }

    private void handleEnded() {
        state = state.onEnded();
    }

    private void handleStalled(final int position) {
        // A stall is not a state transition; it only adjusts trigger counting and reports the
        // stall.
        AdController controller = (AdController) ((MoviePlayerAdView) target).adEvents;

        // Stop the running play-time count of type-1 triggers; mode 2 also drops the time counted so far.
        for (TriggerRegistration t : (ArrayList<TriggerRegistration>) controller.triggerSet.registrations) {
            // Only triggers that have not fired, have range type 1 and are counting are stopped.
            // For example, a mode-2 trigger with playedMillis 1500 restarts from 0, while any
            // other mode keeps its 1500 for later.
            if (!t.isTriggered && t.range.type == 1 && t.isCounting) {
                if (t.range.mode == 2) t.playedMillis = 0L;
                t.isCounting = false;
            }
        }

        AdEventReporter reporter = controller.eventReporter;
        // With no reporter attached, the stall is not reported, but counting has still been
        // stopped.
        if (reporter != null) reporter.postStall(position, controller.elapsed);
    }

    private void handleResumed(final int position) {
        MoviePlayerAdView adView = (MoviePlayerAdView) target;
        // The resume is reported only after a prior PAUSED state, so a repeated resume without a
        // pause in between is ignored.
        if (adView.state == MoviePlayerAdView.PlayerState.PAUSED) {
            adView.state = MoviePlayerAdView.PlayerState.PLAYING;
            AdController controller = (AdController) adView.adEvents;

            AdEventReporter reporter = controller.eventReporter;
            if (reporter != null) reporter.postResume(position, controller.elapsed);
        }
    }

    private void handlePaused(int position) {
        MoviePlayerAdView adView = (MoviePlayerAdView) target;
        // Only PLAYING moves to PAUSED, but the trigger stop and the pause report below run
        // whatever the previous state was.
        if (adView.state == MoviePlayerAdView.PlayerState.PLAYING) adView.state = MoviePlayerAdView.PlayerState.PAUSED;

        AdController controller = (AdController) adView.adEvents;

        for (TriggerRegistration t : (ArrayList<TriggerRegistration>) controller.triggerSet.registrations) {
            if (!t.isTriggered && t.range.type == 1 && t.isCounting) {
                if (t.range.mode == 2) t.playedMillis = 0L;
                t.isCounting = false;
            }
        }

        AdEventReporter reporter = controller.eventReporter;
        if (reporter != null) reporter.postPause(position, controller.elapsed);
    }

    private void handleRecovered(final int position) {
        AdController controller = (AdController) ((MoviePlayerAdView) target).adEvents;

        AdEventReporter reporter = controller.eventReporter;
        // Recovery is only reported; trigger counting is not restarted here.
        if (reporter != null) reporter.postRecover(position, controller.elapsed);
    }
}
