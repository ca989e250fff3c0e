/*
 * Reports the outcome of loading an ad slot. On success it makes the script's loaded calls, queues
 * a load event, hits LOADED trackers and tells the load listener. On failure it queues an error
 * report and tells the listener. The public notify methods post this work to a main-looper
 * handler. The load event reads the slot timestamp under the slot's lock, the same lock
 * AdEventReporter holds when an impression stamps it.
 */
package evrivik.session;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import ad.render.AdContainerView;
import ad.render.AdErrorInfo;
import api.LoadEventListener;

import app.tracking.PlaybackSession;
import app.tracking.PlayerType;
import app.tracking.SessionParams;

import model.AdInfo;

import tracking.AdEventType;
import tracking.TrackingEntry;

import script.ScriptContext;
import script.ScriptDispatcher;
import script.ScriptMethods;

import environment.AdEnvironment;
import format.Format;

import common.Result;

import task.ErrorReportTask;
import task.EventTask;

import source.SourceRef;
import source.SourceInfo;

import java.util.List;

/**
 * Reports ad load results and load errors, delivering listener
 * callbacks on the main thread.
 */
public final class AdLoadReporter {
    public final AdEnvironment environment;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ListenerHolder listeners;
    public final AdDispatcher dispatcher;

    public AdLoadReporter(ListenerHolder listeners, AdDispatcher dispatcher, AdEnvironment environment) {
        this.listeners = listeners;
        this.dispatcher = dispatcher;
        this.environment = environment;
    }

    /**
     * Built with null source info and zero play time. suppressedCodes can skip the server report,
     * but the listener is still told; no error latch applies here.
     */
    private void reportLoadError(SourceRef slotInfo, LoadException error) {
        AdDispatcher dispatcher = this.dispatcher;
        SessionParams params = new SessionParams(null, slotInfo, error, this.environment.sessionContext(), 0L);
        if (!dispatcher.suppressedCodes.contains(error.code.id)) {
            dispatcher.taskQueue.enqueue(new ErrorReportTask(params, dispatcher.contextHolder, dispatcher.fetcher, dispatcher.maxAttempts));
        }

        ListenerHolder holder = this.listeners;
        AdErrorInfo errorInfo = error.getErrorInfo();
        LoadEventListener listener = (LoadEventListener) holder.loadListener.get();
        if (listener != null) {
            listener.onEvriVikLoadError(holder.ad, errorInfo);
        }

    }

    /**
     * LOADED_WITH_VIEW reaches the script only when a view is given, and LOADED always follows. A
     * failed call is handed to the script's dispatcher with the value 3, and loading carries on.
     */
    private void reportLoaded(SourceInfo source, View view) {
        ScriptContext script = source.script;
        if (script != null) {
            if (view != null) {
                Object scriptObject = script.scriptObject;
                Result result = ScriptMethods.invoke(ScriptMethods.LOADED_WITH_VIEW, Void.TYPE, scriptObject, view);
                if (!result.success) {
                    ((ScriptDispatcher) script.callbackHolder).dispatch(3, script.record, result.error);
                }
            }

            Object scriptObject = script.scriptObject;
            Result result = ScriptMethods.invoke(ScriptMethods.LOADED, Void.TYPE, scriptObject, new Object[0]);
            if (!result.success) {
                ((ScriptDispatcher) script.callbackHolder).dispatch(3, script.record, result.error);
            }
        }

        AdDispatcher dispatcher = this.dispatcher;
        Format sessionContext = this.environment.sessionContext();
        AdInfo adInfo = source.adInfo;
        SourceRef slotInfo = source.source;
        PlayerType playerType = source.playerType;
        boolean autoPlay = source.autoPlay;
        long timestamp;
        synchronized (source) {
            timestamp = source.timestamp;
        }

        // Event type 5 is built with zero play time and progress and the timestamp read above.
        PlaybackSession session = new PlaybackSession(adInfo, slotInfo, 5, sessionContext, playerType, autoPlay, 0L, timestamp, 0.0D);
        dispatcher.taskQueue.enqueue(new EventTask(session, dispatcher.contextHolder, dispatcher.fetcher));
        List entries = source.adInfo.trackingEntries;
        if (entries != null) {
            // Unlike fireTrackers, LOADED URLs are not deduplicated, so a repeated URL is sent
            // once per entry.
            for (TrackingEntry entry : (List<TrackingEntry>) entries) {
                if (entry.type == AdEventType.LOADED) {
                    this.dispatcher.sendUrl(entry.url);
                }
            }
        }

        ListenerHolder holder = this.listeners;
        LoadEventListener listener = (LoadEventListener) holder.loadListener.get();
        if (listener != null) {
            listener.onEvriVikLoad(holder.ad);
        }

    }

    /**
     * The container is passed on as the View. A null container skips only the LOADED_WITH_VIEW
     * call.
     */
    public final void notifyLoaded(SourceInfo source, AdContainerView container) {
        this.handler.post(() -> this.reportLoaded(source, container));
    }

    public final void notifyLoadError(SourceRef slotInfo, LoadException error) {
        this.handler.post(() -> this.reportLoadError(slotInfo, error));
    }
}
