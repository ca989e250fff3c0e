/*
 * Binds one TimeRange to a listener for a content id and media context. It also carries public
 * mutable progress fields (last position, played time, triggered and counting flags), which start
 * at zero and false and which this class never changes after construction.
 */
package app.tracking;

import event.TimeRange;
import media.MediaContext;
import model.ContentId;

/**
 * Internal object for tracker triggers.
 * This object is used to keep track of the registered triggers on a timeline.
 */
public final class TriggerRegistration {

    public final MediaContext mediaContext;

    public final TimeRange range;

    public final Listener listener;
    public final ContentId contentId;

    public long lastPosition;
    public long playedMillis;
    public boolean isTriggered;

    public boolean isCounting;

    public TriggerRegistration(
            MediaContext mediaContext,
            TimeRange range,
            Listener listener,
            ContentId contentId) {
        this.mediaContext = mediaContext;
        this.range = range;
        this.listener = listener;
        this.contentId = contentId;
        this.lastPosition = 0;
        this.playedMillis = 0;
        this.isTriggered = false;
        this.isCounting = false;
    }

    /**
     * The callback receives a time in milliseconds and a range; TriggerSet registers the loaded,
     * viewable and quartile listeners through it.
     */
    public interface Listener {
        void onRange(long timeMillis, TimeRange range);
    }
}
