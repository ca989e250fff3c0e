package state;

import java.util.ArrayList;

/**
 * The snapshot listeners; copy gives a list that later changes do not touch.
 */
public final class ListenerList {
    private final ArrayList<SnapshotListener> listeners = new ArrayList<>();

    public synchronized void add(SnapshotListener listener) {
        this.listeners.add(listener);
    }

    public synchronized ArrayList copy() {
        return new ArrayList<>(this.listeners);
    }
}
