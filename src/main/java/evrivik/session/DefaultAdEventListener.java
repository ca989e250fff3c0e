package evrivik.session;

import ad.render.AdRequestHandler;
import api.AdRequest;

/**
 * Hands the request to its handler when the ad is closed, e.g. to load the next ad.
 */
public final class DefaultAdEventListener implements AdCompletionListener {
    public final AdRequestHandler handler;
    public final AdRequest request;

    public DefaultAdEventListener(AdRequestHandler handler, AdRequest request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public void onDismissed() {
        AdRequestUtils.handleRequest(this.handler, this.request);
    }
}
