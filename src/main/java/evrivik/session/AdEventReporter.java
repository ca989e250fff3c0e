/*
 * Turns the playback milestones of one ad slot into server events, tracking-URL hits, app listener
 * callbacks and script calls. Callers use the public post methods, which queue the matching
 * private report method on a main-looper handler, so reports run on the main thread in posting
 * order. A typical report enqueues an EventTask through dispatchEvent, sends the tracker URLs for
 * its event type through fireTrackers, calls the listeners fetched from ListenerHolder (each may
 * be null), then invokes the slot's script. Instance flags latch one-shot events and the first
 * error across calls.
 */
package evrivik.session;

import android.os.Handler;
import android.os.Looper;

import ad.render.AdErrorInfo;
import ad.render.PlayerErrorLog;
import api.ViewEventListener;

import app.tracking.PlaybackSession;
import app.tracking.SessionParams;

import tracking.AdContext;
import tracking.AdEventType;
import tracking.TrackingEntry;

import script.ScriptContext;
import script.ScriptMethods;

import environment.AdEnvironment;

import common.RequestGuard;
import common.Result;

import task.ErrorReportTask;
import task.EventTask;

import source.SourceInfo;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdEventReporter {
    public final RequestGuard guard;
    public final AdEnvironment environment;
    public final ListenerHolder listeners;
    public final SourceInfo slot;
    public final AdDispatcher dispatcher;
    public final AdContextHolder trackingContext;
    public final boolean clickable;
    /**
     * Bound to the main looper, so posted reports run on the UI thread whichever thread calls a
     * post method.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each non-repeatable AdEventType to the set of tracker URLs already sent for it.
     * fireTrackers creates a set on first use, so an absent key means nothing has been sent yet
     * for that type.
     */
    public final EnumMap firedTrackers = new EnumMap(AdEventType.class);
    /**
     * Latch so the view-through server event and VT_100 trackers go out once, while listeners and
     * script hear every view-through.
     */
    public boolean viewThroughFired = false;
    public boolean completionFired = false;
    public boolean sessionStartFired = false;
    /**
     * Set by the first reportError. After that, most reports still send server events and trackers
     * but skip listener callbacks; reportClose and reportDismiss notify the view listener
     * regardless.
     */
    public boolean hasError = false;
    /**
     * Starts at 1; reportReplay sets it to 3 and reportResume sets it to 2. reportResume passes it
     * through PlaybackStateMapper to choose between a first start and a resume.
     */
    public int playbackState;

    public AdEventReporter(ListenerHolder listeners, AdDispatcher dispatcher, AdContextHolder trackingContext, AdEnvironment environment, RequestGuard guard, SourceInfo slot, boolean clickable) {
        this.playbackState = 1;
        this.listeners = listeners;
        this.dispatcher = dispatcher;
        this.trackingContext = trackingContext;
        this.environment = environment;
        this.guard = guard;
        this.slot = slot;
        this.clickable = clickable;
    }

    private void reportImpression(long playTime, double progress) {
        // Dereferencing guard throws NullPointerException when it is null, which stops the
        // impression before the timestamp or any event is sent.
        this.guard.getClass();
        long now = System.currentTimeMillis();
        // Stamped under the slot's monitor; AdLoadReporter reads the same field under the same
        // lock when it builds its load event.
        synchronized (this.slot) {
            this.slot.timestamp = now;
        }

        // Unlike the other reports, this one attaches the ad's own context to the event.
        this.dispatchEvent(1, playTime, progress, this.slot.adInfo.context, null);
        this.fireTrackers(AdEventType.IMPRESSION);
        if (!this.hasError) {
            ListenerHolder holder = this.listeners;
            ViewEventListener listener = (ViewEventListener) holder.listener.get();
            if (listener != null) {
                listener.onEvriVikImpression(holder.ad);
            }

            AdEventListener eventListener = (AdEventListener) holder.eventListener.get();
            if (eventListener != null) {
                eventListener.onImpression();
            }

        }
    }

    /**
     * Sends the same event type 6 and CLOSE trackers as close and dismiss, but calls no listener.
     * The script's CLOSE goes to scriptObject rather than instance.
     */
    private void reportSkip(long playTime, double progress) {
        this.reportEvent(6, playTime, progress);
        this.fireTrackers(AdEventType.CLOSE);
        ScriptContext script = this.slot.script;
        if (script != null) {
            Object scriptObject = script.scriptObject;
            Result result = ScriptMethods.invoke(ScriptMethods.CLOSE, Void.TYPE, scriptObject, new Object[0]);
            if (!result.success) {
                PlayerErrorLog.logError(script.errorLog, result.error);
            }
        }
    }

    /**
     * The error report reaches the server unless its code id is in suppressedCodes. ERROR trackers
     * fire on every call, but listeners hear only the first error, after which hasError is
     * latched.
     */
    private void reportError(LoadException error, long playTime) {
        AdDispatcher dispatcher = this.dispatcher;
        SourceInfo slot = this.slot;
        SessionParams params = new SessionParams(slot, slot.source, error, this.environment.sessionContext(), playTime);
        if (!dispatcher.suppressedCodes.contains(error.code.id)) {
            dispatcher.taskQueue.enqueue(new ErrorReportTask(params, dispatcher.contextHolder, dispatcher.fetcher, dispatcher.maxAttempts));
        }

        this.fireTrackers(AdEventType.ERROR);
        if (!this.hasError) {
            ListenerHolder holder = this.listeners;
            AdErrorInfo errorInfo = error.getErrorInfo();
            ViewEventListener listener = (ViewEventListener) holder.listener.get();
            if (listener != null) {
                listener.onEvriVikViewError(holder.ad, errorInfo);
            }

            AdEventListener eventListener = (AdEventListener) holder.eventListener.get();
            if (eventListener != null) {
                eventListener.onError(errorInfo);
            }

            // Set after the callbacks, so the listeners for this first error still run.
            this.hasError = true;
        }
    }

    /**
     * Only a rewind sends event 9 and REWIND trackers. Either way listeners hear a replay and
     * playbackState moves to 3, so the next resume is mapped from 3.
     */
    private void reportReplay(boolean rewind, long playTime, double progress) {
        if (rewind) {
            this.reportEvent(9, playTime, progress);
            this.fireTrackers(AdEventType.REWIND);
        }

        if (!this.hasError) {
            ListenerHolder holder = this.listeners;
            ViewEventListener listener = (ViewEventListener) holder.listener.get();
            if (listener != null) {
                listener.onEvriVikReplay(holder.ad);
            }

            AdEventListener eventListener = (AdEventListener) holder.eventListener.get();
            if (eventListener != null) {
                eventListener.onPlay();
            }

        }
        this.playbackState = 3;
    }

    /**
     * Pairs with reportClickBeacon. When clickable is false this method notifies listeners; when
     * it is true the beacon does. If both are posted for one click, listeners hear it once.
     * Nothing goes to the server or trackers here.
     */
    private void reportClickThrough() {
        if (!this.clickable && !this.hasError) {
            ListenerHolder holder = this.listeners;
            ViewEventListener listener = (ViewEventListener) holder.listener.get();
            if (listener != null) {
                listener.onEvriVikClick(holder.ad);
            }

            AdEventListener eventListener = (AdEventListener) holder.eventListener.get();
            if (eventListener != null) {
                eventListener.onClick();
            }

        }
    }

    private void reportClickBeacon() {
        if (this.clickable && !this.hasError) {
            ListenerHolder holder = this.listeners;
            ViewEventListener listener = (ViewEventListener) holder.listener.get();
            if (listener != null) {
                listener.onEvriVikClick(holder.ad);
            }

            AdEventListener eventListener = (AdEventListener) holder.eventListener.get();
            if (eventListener != null) {
                eventListener.onClick();
            }

        }
        // CLICK_BEACON trackers and the script call happen whatever clickable or hasError hold;
        // only the listener callbacks depend on them.
        this.fireTrackers(AdEventType.CLICK_BEACON);
        ScriptContext script = this.slot.script;
        if (script != null) {
            Object instance = script.instance;
            if (instance != null) {
                Result result = ScriptMethods.invoke(ScriptMethods.CLICK_BEACON, Void.TYPE, instance, ScriptMethods.EMPTY_ARG);
                if (!result.success) {
                    PlayerErrorLog.logError(script.errorLog, result.error);
                }
            }
        }
    }

    /**
     * Sent at most once, and not at all after an error; sessionStartFired is its one-shot latch.
     */
    private void reportSessionStart(long playTime, double progress) {
        if (!this.hasError && !this.sessionStartFired) {
            this.sessionStartFired = true;
            this.reportEvent(19, playTime, progress);
            android.support.v4.media.a_2.a(this.listeners.sessionRef.get());
        }
    }

    /**
     * Order is server event, PAUSE trackers, listeners, then script. A missing script instance
     * skips only the last step.
     */
    private void reportPause(long playTime, double progress) {
        this.reportEvent(7, playTime, progress);
        this.fireTrackers(AdEventType.PAUSE);
        if (!this.hasError) {
            ListenerHolder holder = this.listeners;
            ViewEventListener listener = (ViewEventListener) holder.listener.get();
            if (listener != null) {
                listener.onEvriVikPause(holder.ad);
            }

            AdEventListener eventListener = (AdEventListener) holder.eventListener.get();
            if (eventListener != null) {
                eventListener.onPause();
            }

        }
        ScriptContext script = this.slot.script;
        if (script != null) {
            Object instance = script.instance;
            if (instance != null) {
                Result result = ScriptMethods.invoke(ScriptMethods.PAUSE, Void.TYPE, instance, new Object[0]);
                if (!result.success) {
                    PlayerErrorLog.logError(script.errorLog, result.error);
                }
            }
        }
    }

    /**
     * Only the view listener hears a recover; AdEventListener gets no callback here and no
     * trackers fire.
     */
    private void reportRecover(long playTime, double progress) {
        this.reportEvent(18, playTime, progress);
        if (!this.hasError) {
            ListenerHolder holder = this.listeners;
            ViewEventListener listener = (ViewEventListener) holder.listener.get();
            if (listener != null) {
                listener.onEvriVikRecover(holder.ad);
            }

        }
        ScriptContext script = this.slot.script;
        if (script != null) {
            Object instance = script.instance;
            if (instance != null) {
                Result result = ScriptMethods.invoke(ScriptMethods.RECOVER, Void.TYPE, instance, new Object[0]);
                if (!result.success) {
                    PlayerErrorLog.logError(script.errorLog, result.error);
                }
            }
        }
    }

    /**
     * Close ignores hasError, so the view listener and completion listener are told even after an
     * error. This is the only report that calls onDismissed.
     */
    private void reportClose(long playTime, double progress) {
        this.reportEvent(6, playTime, progress);
        this.fireTrackers(AdEventType.CLOSE);
        ListenerHolder holder = this.listeners;
        ViewEventListener listener = (ViewEventListener) holder.listener.get();
        if (listener != null) {
            listener.onEvriVikClose(holder.ad);
        }

        AdCompletionListener completionListener = (AdCompletionListener) this.listeners.completionListener.get();
        if (completionListener != null) {
            completionListener.onDismissed();
        }

        ScriptContext script = this.slot.script;
        if (script != null) {
            Object scriptObject = script.scriptObject;
            Result result = ScriptMethods.invoke(ScriptMethods.CLOSE, Void.TYPE, scriptObject, new Object[0]);
            if (!result.success) {
                PlayerErrorLog.logError(script.errorLog, result.error);
            }
        }
    }

    /**
     * Same as reportClose except that the completion listener is not told.
     */
    private void reportDismiss(long playTime, double progress) {
        this.reportEvent(6, playTime, progress);
        this.fireTrackers(AdEventType.CLOSE);
        ListenerHolder holder = this.listeners;
        ViewEventListener listener = (ViewEventListener) holder.listener.get();
        if (listener != null) {
            listener.onEvriVikClose(holder.ad);
        }

        ScriptContext script = this.slot.script;
        if (script != null) {
            Object scriptObject = script.scriptObject;
            Result result = ScriptMethods.invoke(ScriptMethods.CLOSE, Void.TYPE, scriptObject, new Object[0]);
            if (!result.success) {
                PlayerErrorLog.logError(script.errorLog, result.error);
            }
        }
    }

    private void reportViewThrough(long playTime, double progress) {
        if (!this.viewThroughFired) {
            this.viewThroughFired = true;
            this.reportEvent(2, playTime, progress);
            this.fireTrackers(AdEventType.VT_100);
        }

        // Listener and script calls sit outside the latch, so a second view-through still reaches
        // them without resending the event or trackers.
        if (!this.hasError) {
            ListenerHolder holder = this.listeners;
            ViewEventListener listener = (ViewEventListener) holder.listener.get();
            if (listener != null) {
                listener.onEvriVikViewThrough(holder.ad);
            }

            AdEventListener eventListener = (AdEventListener) holder.eventListener.get();
            if (eventListener != null) {
                eventListener.onViewThrough();
            }

        }
        ScriptContext script = this.slot.script;
        if (script != null) {
            Object instance = script.instance;
            if (instance != null) {
                Result result = ScriptMethods.invoke(ScriptMethods.VIEW_THROUGH, Void.TYPE, instance, new Object[0]);
                if (!result.success) {
                    PlayerErrorLog.logError(script.errorLog, result.error);
                }
            }
        }
    }

    /**
     * Mapped state 0 is a first start: listeners get onEvriVikStart and the script gets START. 1 is
     * a resume: event 8 and RESUME trackers. Any other value reports nothing, yet playbackState
     * still becomes 2.
     */
    private void reportResume(long playTime, double progress) {
        int state = PlaybackStateMapper.map(this.playbackState);
        if (state != 0) {
            if (state == 1) {
                this.reportEvent(8, playTime, progress);
                this.fireTrackers(AdEventType.RESUME);
                if (!this.hasError) {
                    ListenerHolder holder = this.listeners;
                    ViewEventListener listener = (ViewEventListener) holder.listener.get();
                    if (listener != null) {
                        listener.onEvriVikResume(holder.ad);
                    }

                    AdEventListener eventListener = (AdEventListener) holder.eventListener.get();
                    if (eventListener != null) {
                        eventListener.onPlay();
                    }

                }

                ScriptContext script = this.slot.script;
                if (script != null) {
                    Object instance = script.instance;
                    if (instance != null) {
                        Result result = ScriptMethods.invoke(ScriptMethods.RESUME, Void.TYPE, instance, new Object[0]);
                        if (!result.success) {
                            PlayerErrorLog.logError(script.errorLog, result.error);
                        }
                    }
                }
            }
        } else {
            // The first-start branch sends no server event or trackers. It only notifies listeners
            // and passes duration and audibility to the script's START.
            if (!this.hasError) {
                ListenerHolder holder = this.listeners;
                ViewEventListener listener = (ViewEventListener) holder.listener.get();
                if (listener != null) {
                    listener.onEvriVikStart(holder.ad);
                }

                AdEventListener eventListener = (AdEventListener) holder.eventListener.get();
                if (eventListener != null) {
                    eventListener.onPlay();
                }
            }

            if (this.slot.script != null) {
                // The integer milliseconds are divided as a float. For example, 15000 gives 15.0
                // and 1500 gives 1.5.
                float durationSeconds = this.slot.adInfo.durationMillis.intValue() / 1000.0F;
                float audible;
                // Audibility reaches the script as a float flag, 1.0 or 0.0.
                if (this.environment.sessionContext().isAudible()) {
                    audible = 1.0F;
                } else {
                    audible = 0.0F;
                }

                ScriptContext script = this.slot.script;
                Object instance = script.instance;
                if (instance != null) {
                    Result result = ScriptMethods.invoke(ScriptMethods.START, Void.TYPE, instance, durationSeconds, audible);
                    if (!result.success) {
                        PlayerErrorLog.logError(script.errorLog, result.error);
                    }
                }
            }
        }
        // Set after every branch, including the case that reports nothing, so a later resume is
        // mapped from 2.
        this.playbackState = 2;
    }

    /**
     * Like recover, only the view listener is told and no trackers fire.
     */
    private void reportStall(long playTime, double progress) {
        this.reportEvent(17, playTime, progress);
        if (!this.hasError) {
            ListenerHolder holder = this.listeners;
            ViewEventListener listener = (ViewEventListener) holder.listener.get();
            if (listener != null) {
                listener.onEvriVikStall(holder.ad);
            }

        }
        ScriptContext script = this.slot.script;
        if (script != null) {
            Object instance = script.instance;
            if (instance != null) {
                Result result = ScriptMethods.invoke(ScriptMethods.STALL, Void.TYPE, instance, new Object[0]);
                if (!result.success) {
                    PlayerErrorLog.logError(script.errorLog, result.error);
                }
            }
        }
    }

    /**
     * Convenience form that attaches no context and no extras.
     */
    public final void reportEvent(int type, long playTime, double progress) {
        this.dispatchEvent(type, playTime, progress, null, null);
    }

    /**
     * Builds a fresh PlaybackSession for each call from the slot, the current session context,
     * play time and progress, then hands sending to the dispatcher's task queue.
     */
    public final void dispatchEvent(int type, long playTime, double progress, AdContext context, Map extras) {
        PlaybackSession session = new PlaybackSession(this.slot, type, this.environment.sessionContext(), playTime, progress);
        session.context = context;
        session.extras = extras;
        AdDispatcher dispatcher = this.dispatcher;
        dispatcher.taskQueue.enqueue(new EventTask(session, dispatcher.contextHolder, dispatcher.fetcher));
    }

    // Trackers of non-repeatable event types are sent at most once per URL.
    public final void fireTrackers(AdEventType eventType) {
        // A null entry list means the ad has no trackers, so nothing is sent or recorded.
        List entries = this.slot.adInfo.trackingEntries;
        if (entries == null) {
            return;
        }

        // Example: two entries of a non-repeatable type with the same URL send that URL once on
        // the first call and not at all on later calls; for a repeatable type both entries are
        // sent on every call.
        for (TrackingEntry entry : (List<TrackingEntry>) entries) {
            if (entry.type == eventType) {
                String url = entry.url;
                if (!eventType.repeatable) {
                    Set sentUrls = (Set) this.firedTrackers.get(eventType);
                    if (sentUrls == null) {
                        sentUrls = new HashSet<>();
                        this.firedTrackers.put(eventType, sentUrls);
                    }
                    // Set.add returns false for a URL already recorded, which skips the send.
                    if (!sentUrls.add(url)) {
                        continue;
                    }
                }
                this.dispatcher.sendUrl(url);
            }
        }
    }

    /**
     * Ready and prepare go straight to ListenerHolder on the main thread, with no events or
     * trackers.
     */
    public final void postReady() {
        this.handler.post(this.listeners::ready);
    }

    public final void postPrepare() {
        this.handler.post(this.listeners::prepare);
    }

    /**
     * Arguments are captured at posting time, so the report uses the play time and progress from
     * when the caller posted, even if it runs later.
     */
    public final void postImpression(long playTime, double progress) {
        this.handler.post(() -> this.reportImpression(playTime, progress));
    }

    public final void postViewThrough(long playTime, double progress) {
        this.handler.post(() -> this.reportViewThrough(playTime, progress));
    }

    public final void postReplay(boolean rewind, long playTime, double progress) {
        this.handler.post(() -> this.reportReplay(rewind, playTime, progress));
    }

    public final void postError(LoadException error, long playTime) {
        this.handler.post(() -> this.reportError(error, playTime));
    }

    public final void postClickThrough() {
        this.handler.post(() -> this.reportClickThrough());
    }

    public final void postClickBeacon() {
        this.handler.post(() -> this.reportClickBeacon());
    }

    public final void postSessionStart(long playTime, double progress) {
        this.handler.post(() -> this.reportSessionStart(playTime, progress));
    }

    public final void postPause(long playTime, double progress) {
        this.handler.post(() -> this.reportPause(playTime, progress));
    }

    public final void postResume(long playTime, double progress) {
        this.handler.post(() -> this.reportResume(playTime, progress));
    }

    public final void postStall(long playTime, double progress) {
        this.handler.post(() -> this.reportStall(playTime, progress));
    }

    public final void postRecover(long playTime, double progress) {
        this.handler.post(() -> this.reportRecover(playTime, progress));
    }

    public final void postSkip(long playTime, double progress) {
        this.handler.post(() -> this.reportSkip(playTime, progress));
    }

    public final void postClose(long playTime, double progress) {
        this.handler.post(() -> this.reportClose(playTime, progress));
    }

    public final void postDismiss(long playTime, double progress) {
        this.handler.post(() -> this.reportDismiss(playTime, progress));
    }
}
