/*
 * Handles the loaded-impression trigger. It first checks that the controller is in the LOADED
 * state and holds source info, and otherwise reports a LoadException through the controller and
 * stops. Next it updates the impression tracker's position, then builds and saves a new cached
 * snapshot without the shown ad's content id while holding the state holder's lock. After the lock
 * is released, it deletes the removed ads' response files and starts a fetch task if the load
 * coordinator has not started yet.
 */
package app.tracking;

import core.AdState;
import core.Text;
import event.TimeRange;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import loader.FetchTask;
import loader.FileStore;
import loader.ImpressionTracker;
import loader.LoadCoordinator;
import loader.SourceData;
import model.AdInfo;
import model.ContentId;
import revision.Revision;
import source.SourceInfo;
import state.SnapshotListener;
import state.SourceManager;
import state.SourceSnapshot;
import state.StateHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Listens to the "loaded impression" trigger, drops the shown ad from the cached state
 * and starts one more fetch task.
 */
public final class LoadedImpressionListener implements TriggerRegistration.Listener {
    public final AdController adController;

    public LoadedImpressionListener(com.five_corp.ad.a_2 adController) {
        this.adController = adController;
    }

    @Override
    public final void onRange(long timeMillis, TimeRange range) {
        com.five_corp.ad.a_2 ad = (com.five_corp.ad.a_2) adController;
        // The state is copied inside the synchronized block and tested after it, so the test works
        // on one read.
        AdState state;
        synchronized (ad.o) {
            state = ad.v_3;
        }
        // Any state but LOADED ends the call with an error whose text is "CurrentState: " followed
        // by the state name.
        if (state != AdState.LOADED) {
            ad.g(0, new LoadException(ErrorCode.AD_CONTROLLER_UNEXPECTED_STATE_ON_IMPRESSION, Text.builder("CurrentState: ").append(state.name()).toString()));
            return;
        }
        SourceInfo sourceInfo = (SourceInfo) ad.n.get();
        if (sourceInfo == null) {
            ad.g(0, new LoadException(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_IMPRESSION));
            return;
        }
        ImpressionTracker impressionTracker = ad.r;
        if (impressionTracker != null) {
            impressionTracker.updatePosition(timeMillis, ad.u);
        }
        SourceManager sourceManager = ad.b.k;
        AdInfo adInfo = sourceInfo.adInfo;
        // The match set holds only the shown ad's content id, but every cached ad info with that
        // id is removed, not just the shown one.
        Collection contentIds = Collections.singletonList(adInfo.contentId);
        ArrayList removedAdInfos = new ArrayList<>();
        StateHolder stateHolder = sourceManager.stateHolder;
        SourceSnapshot oldSnapshot;
        Revision revision;
        SourceSnapshot newSnapshot;
        ArrayList listeners;
        synchronized (stateHolder.lock) {
            oldSnapshot = stateHolder.snapshot;
            // Copies are edited so the old snapshot's collections stay unchanged; the new snapshot
            // replaces the old one as a whole.
            ArrayList remainingAdInfos = new ArrayList<>(oldSnapshot.data.adInfos);
            HashMap contentMap = new HashMap<>(oldSnapshot.data.contentMap);
            removedAdInfos.clear();
            for (AdInfo cachedAdInfo : (ArrayList<AdInfo>) remainingAdInfos) {
                if (contentIds.contains(cachedAdInfo.contentId)) {
                    removedAdInfos.add(cachedAdInfo);
                }
            }
            // Matches are removed after the loop, because removing from the list while iterating
            // it with for-each would throw ConcurrentModificationException.
            remainingAdInfos.removeAll(removedAdInfos);
            for (ContentId contentId : (Collection<ContentId>) contentIds) {
                contentMap.remove(contentId);
            }
            SourceData data = new SourceData(remainingAdInfos, contentMap, oldSnapshot.data.attributes);
            revision = oldSnapshot.revision;
            // The revision is carried over; only the data and the timestamp change.
            newSnapshot = new SourceSnapshot(data, revision, System.currentTimeMillis());
            stateHolder.snapshot = newSnapshot;
            stateHolder.snapshotStore.save(newSnapshot);
            // The listener list is taken while locked, so any notification below runs after the
            // lock is released.
            listeners = stateHolder.listeners.copy();
        }
        if (oldSnapshot.revision != revision && revision != null) {
            for (SnapshotListener listener : (ArrayList<SnapshotListener>) listeners) {
                listener.onSnapshot(newSnapshot);
            }
        }
        // Delete the cached responses of the ads removed above
        for (AdInfo removedAdInfo : (ArrayList<AdInfo>) removedAdInfos) {
            // This runs outside the state lock, so file work does not block other snapshot
            // updates; if no cached ad info matched, nothing is deleted.
            FileStore fileStore = sourceManager.fileStore;
            fileStore.delete(removedAdInfo.cacheKey + ".response.json");
        }
        LoadCoordinator loadCoordinator = ad.b.t;
        boolean shouldContinueLoading = false;
        // The flag is tested and set in one synchronized block, so only one caller can see it
        // false and schedule a task; later calls do nothing while it stays true.
        synchronized (loadCoordinator.lock) {
            if (!loadCoordinator.started) {
                shouldContinueLoading = true;
                loadCoordinator.started = true;
            }
        }
        if (shouldContinueLoading) {
            // The task runs on the coordinator's executor and receives the coordinator's own
            // fields plus the coordinator itself.
            loadCoordinator.executor.execute(new FetchTask(loadCoordinator.request, loadCoordinator.responseBuilder, loadCoordinator.cache, loadCoordinator.sourceManager, loadCoordinator.fetcher, loadCoordinator.handler, loadCoordinator.mediaContext, 3, loadCoordinator));
        }
    }
}
