package state;

/**
 * The current snapshot of the cached ad list, who hears of a new one and where it is saved; all
 * guarded by lock.
 */
public final class StateHolder {
    public final Object lock = new Object();
    public SourceSnapshot snapshot;
    public final SnapshotStore snapshotStore;
    public final ListenerList listeners = new ListenerList();

    public StateHolder(SourceSnapshot snapshot, SnapshotStore snapshotStore) {
        this.snapshot = snapshot;
        this.snapshotStore = snapshotStore;
    }
}
