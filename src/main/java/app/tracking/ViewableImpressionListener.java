package app.tracking;

import event.ImpressionType;
import event.TimeRange;
import loader.ImpressionTracker;

/**
 * Listens to "viewable impression" trigger and updates the impression state.
 */
public final class ViewableImpressionListener implements TriggerRegistration.Listener {
    public final AdController adController;

    public ViewableImpressionListener(com.five_corp.ad.a_2 adController) {
        this.adController = adController;
    }

    @Override
    public final void onRange(long timeMillis, TimeRange range) {
        com.five_corp.ad.a_2 controller = (com.five_corp.ad.a_2) adController;
        ImpressionTracker impressionTracker = controller.r;
        if (impressionTracker != null) {
            // Event 14 is sent with the viewable trigger's range. No event is sent when there is
            // no tracker.
            impressionTracker.sendEvent(14, timeMillis, controller.u, impressionTracker.session.adInfo.viewableTrigger.range, /* extraParameters=*/null);
            impressionTracker.setState(ImpressionType.VIEWABLE_IMPRESSION);
        }
    }
}
