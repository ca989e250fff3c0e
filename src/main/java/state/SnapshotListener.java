/*
 * Callback handed a snapshot of the cached ad list.
 */
package state;

public interface SnapshotListener {
    void onSnapshot(SourceSnapshot snapshot);
}
