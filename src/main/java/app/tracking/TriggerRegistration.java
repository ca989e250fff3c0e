package app.tracking;

import event.TimeRange;
import media.MediaContext;
import model.ContentId;

/**
 * Internal object for tracker triggers.
 * This object is used to keep track of the registered triggers on a timeline.
 */
public final class TriggerRegistration {

    public final MediaContext session;

    public final TimeRange range;

    public final Listener owner;
    public final ContentId listener;

    /**
     * Mutable state of a single registration on the timeline. It starts at zero and not triggered,
     * and is updated by whoever drives the timeline.
     */
    public long lastPosition;
    public long lastTime;
    public boolean isTriggered;

    public boolean isDone;

    public TriggerRegistration(
            MediaContext session,
            TimeRange range,
            Listener owner,
            ContentId contentId) {
        this.session = session;
        this.range = range;
        this.owner = owner;
        // The content id is stored in the field named listener; the callback itself is held in
        // owner.
        this.listener = contentId;
        this.lastPosition = 0;
        this.lastTime = 0;
        this.isTriggered = false;
        this.isDone = false;
    }

    /**
     * Called when the registration's range is reached. The TimeRange passed in is the
     * registration's range, used by listeners to tell which trigger fired.
     */
    public interface Listener {
        void onRange(long timeMillis, TimeRange owner);
    }
}
