package state;

/**
 * Keeps the last saved snapshot, the one the SDK starts from next time.
 */
public final class SnapshotStore {
    public SourceSnapshot saved;

    public synchronized void save(SourceSnapshot snapshot) {
        this.saved = snapshot;
    }
}
