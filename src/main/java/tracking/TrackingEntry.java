package tracking;

/**
 * One tracker URL of an ad and the event it is pinged on.
 */
public final class TrackingEntry {
    public final AdEventType type;
    public final String url;

    public TrackingEntry(AdEventType type, String url) {
        this.type = type;
        this.url = url;
    }
}
