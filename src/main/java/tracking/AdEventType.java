package tracking;

/**
 * The events an ad's tracker URLs are registered for. Trackers of a non-repeatable type are pinged
 * once per URL; repeatable ones on every occurrence.
 */
public enum AdEventType {
    LOADED(false),
    IMPRESSION(false),
    VT_100(false),
    CLOSE(false),
    ERROR(false),
    REWIND(true),
    CLICK_BEACON(true),
    PAUSE(true),
    RESUME(true);

    public final boolean repeatable;

    AdEventType(boolean repeatable) {
        this.repeatable = repeatable;
    }
}
