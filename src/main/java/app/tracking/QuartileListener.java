/*
 * On each range trigger, and only when the controller has an impression tracker, this forwards
 * start, mid, end and quartile ranges to bridge calls on the session's pending call. It then sends
 * the ad's first matching range event through the tracker and hands the action of every matching
 * timed event to the dispatcher. The quartile ranges come from the same controller's TriggerSet,
 * which registers this listener.
 */
package app.tracking;

import ad.render.PlayerErrorLog;
import common.Result;
import event.RangeEvent;
import event.TimeRange;
import event.TimedEvent;
import loader.ImpressionTracker;
import reflection.Bridge;
import reflection.PendingCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Listens to movie quartile triggers and sends out the
 * associated lifecycle events and bridge events.
 */
public final class QuartileListener implements TriggerRegistration.Listener {
    public final AdController adController;

    public QuartileListener(com.five_corp.ad.a_2 controller) {
        this.adController = controller;
    }

    @Override
    public final void onRange(long timeMillis, TimeRange range) {
        com.five_corp.ad.a_2 controller = (com.five_corp.ad.a_2) adController;
        ImpressionTracker impressionTracker = controller.r;
        if (impressionTracker != null) {
            // Progress is read once and passed with the range event below.
            double progress = controller.u;
            // These three quartile ranges are null when the ad is not a movie or has no positive
            // duration. range.equals(null) then stays false, so those branches are skipped.
            TriggerSet triggerSet = controller.t;
            TimeRange firstQuartileRange = triggerSet.firstQuartileRange;
            TimeRange midRange = triggerSet.midRange;
            TimeRange thirdQuartileRange = triggerSet.thirdQuartileRange;
            // Bridge calls run only when a pending call exists; the range and timed events below
            // are sent either way.
            if (impressionTracker.session.pendingCall != null) {
                // The else-if chain stops at the first range that matches, so one trigger causes
                // at most one bridge call.
                if (range.equals(QuartileRanges.START_RANGE)) {
                    // Start, mid and end invoke the player event only when the pending method code
                    // is 5, 6 or 8 respectively. A failed invoke is logged to the callback
                    // rather than thrown.
                    if (impressionTracker.session.pendingCall.method.code == 5) {
                        PendingCall pendingCall = impressionTracker.session.pendingCall;
                        Result runResult = Bridge.invoke(Bridge.PLAYER_EVENT, Void.TYPE, pendingCall.receiver);
                        if (!runResult.success) {
                            PlayerErrorLog.logError(pendingCall.errorLog, runResult.error);
                        }
                    }
                } else if (range.equals(QuartileRanges.MID_RANGE)) {
                    if (impressionTracker.session.pendingCall.method.code == 6) {
                        PendingCall pendingCall = impressionTracker.session.pendingCall;
                        Result runResult = Bridge.invoke(Bridge.PLAYER_EVENT, Void.TYPE, pendingCall.receiver);
                        if (!runResult.success) {
                            PlayerErrorLog.logError(pendingCall.errorLog, runResult.error);
                        }
                    }
                } else if (range.equals(QuartileRanges.END_RANGE)) {
                    if (impressionTracker.session.pendingCall.method.code == 8) {
                        PendingCall pendingCall = impressionTracker.session.pendingCall;
                        Result runResult = Bridge.invoke(Bridge.PLAYER_EVENT, Void.TYPE, pendingCall.receiver);
                        if (!runResult.success) {
                            PlayerErrorLog.logError(pendingCall.errorLog, runResult.error);
                        }
                    }
                } else if (range.equals(firstQuartileRange)) {
                    // The quartile branches pass pendingCall.argument, not the receiver, skip the
                    // call when the argument is null, and do not test the method code.
                    PendingCall pendingCall = impressionTracker.session.pendingCall;
                    if (pendingCall.argument != null) {
                        Result runResult = Bridge.invoke(Bridge.FIRST_QUARTILE_EVENT, Void.TYPE, pendingCall.argument);
                        if (!runResult.success) {
                            PlayerErrorLog.logError(pendingCall.errorLog, runResult.error);
                        }
                    }
                } else if (range.equals(midRange)) {
                    PendingCall pendingCall = impressionTracker.session.pendingCall;
                    if (pendingCall.argument != null) {
                        Result runResult = Bridge.invoke(Bridge.MIDPOINT_EVENT, Void.TYPE, pendingCall.argument);
                        if (!runResult.success) {
                            PlayerErrorLog.logError(pendingCall.errorLog, runResult.error);
                        }
                    }
                } else if (range.equals(thirdQuartileRange)) {
                    PendingCall pendingCall = impressionTracker.session.pendingCall;
                    if (pendingCall.argument != null) {
                        Result runResult = Bridge.invoke(Bridge.THIRD_QUARTILE_EVENT, Void.TYPE, pendingCall.argument);
                        if (!runResult.success) {
                            PlayerErrorLog.logError(pendingCall.errorLog, runResult.error);
                        }
                    }
                }
            }
            // Only the first range event whose range equals the trigger's range is sent; later
            // ones with the same range are ignored, and a null list sends none.
            RangeEvent rangeEvent = null;
            if (impressionTracker.session.adInfo.rangeEvents != null) {
                Iterator it = impressionTracker.session.adInfo.rangeEvents.iterator();

                while (it.hasNext()) {
                    RangeEvent next = (RangeEvent) it.next();
                    if (range.equals(next.range)) {
                        rangeEvent = next;
                        break;
                    }
                }
            }

            if (rangeEvent != null) {
                // The event goes out with the trigger's range and no extra parameters.
                impressionTracker.sendEvent(rangeEvent.type, timeMillis, progress, range, null);
            }

            List timedEvents;
            // A null events list becomes an empty list, so no URL is sent.
            if (impressionTracker.session.adInfo.events == null) {
                timedEvents = Collections.emptyList();
            } else {
                // Unlike range events, every matching timed event is kept; for example, two events
                // with this range send two URLs.
                ArrayList matching = new ArrayList<>();
                for (TimedEvent timedEvent : (List<TimedEvent>) impressionTracker.session.adInfo.events) {
                    if (range.equals(timedEvent.range)) {
                        matching.add(timedEvent);
                    }
                }
                timedEvents = matching;
            }
            for (TimedEvent timedEvent : (List<TimedEvent>) timedEvents) {
                // URLs are sent in the order of the ad's event list.
                impressionTracker.dispatcher.sendUrl(timedEvent.action);
            }
        }
    }
}
