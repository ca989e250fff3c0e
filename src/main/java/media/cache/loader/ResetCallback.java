/*
 * Tears down the current load: it stops the request and posts release of its data file to that
 * file's handler, then clears every pending callback on the loader's handler and detaches the
 * handler and session. The request is stopped under its lock first so no fetch started in between
 * keeps using the file.
 */
package media.cache.loader;

import callback.Callback;

import file.ReleaseRunnable;
import file.DataFile;

public final class ResetCallback implements Callback {
    public final CacheLoader owner;

    public ResetCallback(CacheLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void invoke(Object obj) {
        LoaderSession session = (LoaderSession)obj;
        ContentRequest request = session.request;
        // cancel fetching
        if (request != null) {
            Object requestLock = request.lock;
            synchronized (requestLock) {
                request.started = false;
                DataFile releaser = request.dataFile;
                if (releaser != null) {
                    releaser.handler.post(new ReleaseRunnable(releaser));
                    // Cleared so a later reset does not post a second release for the same file.
                    request.dataFile = null;
                }
            }
        }
        // Passing null removes all pending runnables and messages, so queued data or error
        // callbacks for the old session never run.
        owner.handler.removeCallbacksAndMessages(null);
        owner.handler = null;
        owner.session = null;
    }
}
