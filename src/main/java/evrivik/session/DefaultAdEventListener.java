package evrivik.session;

import ad.render.AdErrorInfo;
import ad.render.AdRequestHandler;
import api.AdRequest;

/**
 * The SDK's default event listener: when the ad is closed it hands the request to its handler
 * again, e.g. to load the next ad. The playback events, errors included, need nothing from it.
 */
public final class DefaultAdEventListener implements AdCompletionListener, AdEventListener {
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

    @Override
    public void onError(AdErrorInfo errorInfo) {
    }

    @Override
    public void onImpression() {
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onViewThrough() {
    }
}
