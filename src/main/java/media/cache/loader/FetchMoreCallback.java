/*
 * Asks the session's current request for more data; PrepareCallback posts it after recording a
 * fully cached file.
 */
package media.cache.loader;

import callback.Callback;

public final class FetchMoreCallback implements Callback {
    @Override
    public final void invoke(Object o) {
        LoaderSession session = (LoaderSession)o;
        session.request.fetchMore();
    }
}
