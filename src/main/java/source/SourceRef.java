package source;

/**
 * The ad slot a load was made for.
 */
public final class SourceRef {
    public final String slotId;

    public SourceRef(String slotId) {
        this.slotId = slotId;
    }
}
