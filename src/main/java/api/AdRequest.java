package api;

/**
 * An app's request for an ad of one slot.
 */
public final class AdRequest {
    public final String slotId;

    public AdRequest(String slotId) {
        this.slotId = slotId;
    }
}
