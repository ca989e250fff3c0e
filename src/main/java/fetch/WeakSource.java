/*
 * Refers weakly to an item, its owner or both, along with a priority number, so queued downloads
 * do not keep them reachable. resolve reads the item through a live owner first and falls back to
 * the directly held item; isAlive is true while either referent survives.
 */
package fetch;

import java.lang.ref.WeakReference;

import model.Item;
import model.SourceInfo;

public final class WeakSource {

    public final WeakReference<Item> item;
    public final WeakReference<SourceInfo> owner;
    public final int priority;

    public WeakSource(Item item, SourceInfo owner, int priority) {
        this.item = new WeakReference<>(item);
        this.owner = new WeakReference<>(owner);
        this.priority = priority;
    }

    public static WeakSource forOwner(SourceInfo owner) {
        // Priority 3 is the value that DownloadManager maps to lowQueue.
        return new WeakSource(null, owner, 3);
    }

    public Item resolve() {
        SourceInfo strongOwner = this.owner.get();
        if (strongOwner != null) {
            return strongOwner.item;
        } else {
            return this.item.get();
        }
    }

    public boolean isAlive() {
        return this.item.get() != null || this.owner.get() != null;
    }
}
