/*
 * Static helpers: one forwards a request to its handler, the other wraps a handler and request in
 * a DefaultAdEventListener.
 */
package evrivik.session;

import api.AdRequest;
import ad.render.AdRequestHandler;

public abstract class AdRequestUtils {
    public static void handleRequest(AdRequestHandler handler, AdRequest request) {
        handler.handle(request);
    }

    public static AdCompletionListener createEventListener(AdRequestHandler handler, AdRequest request) {
        return new DefaultAdEventListener(handler, request);
    }
}
