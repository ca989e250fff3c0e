package logging;

/**
 * Names what the ad script was doing, for the script's error callback.
 */
public final class EventRecord {
    public final String name;

    public EventRecord(String name) {
        this.name = name;
    }
}
