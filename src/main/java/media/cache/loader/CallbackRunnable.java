/*
 * Runs a Callback against the loader's current session on the handler thread and converts any
 * Throwable it throws into a LOADER_CALLBACK_FAILED session error. PrepareCallback posts it with
 * an ordinary post, so it runs behind work already queued.
 */
package media.cache.loader;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

import callback.Callback;

public final class CallbackRunnable implements Runnable {
    public final CacheLoader loader;
    public final Callback callback;

    public CallbackRunnable(CacheLoader loader, Callback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // The session is read at run time; after a reset the loader's session field is null.
            callback.invoke(loader.session);
        } catch (Throwable e) {
            loader.failWithError(loader.session, new LoadException(ErrorCode.LOADER_CALLBACK_FAILED, null, e, null));
        }
    }
}
