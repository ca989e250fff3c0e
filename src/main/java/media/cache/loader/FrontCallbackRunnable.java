/*
 * Runs a Callback against the loader's current session and converts any Throwable into a
 * LOADER_CALLBACK_FAILED error; CacheLoader.postError posts it at the front of the handler queue
 * so it runs before pending work.
 */
package media.cache.loader;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

import callback.Callback;

public final class FrontCallbackRunnable implements Runnable {
    public final CacheLoader loader;
    public final Callback callback;

    public FrontCallbackRunnable(CacheLoader loader, Callback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    /**
     * 运行Callback，并处理异常。
     */
    @Override
    public final void run() {
        try {
            callback.invoke(loader.session);
        } catch (Throwable e) {
            loader.failWithError(loader.session, new LoadException(ErrorCode.LOADER_CALLBACK_FAILED, null, e, null));
        }
    }
}
