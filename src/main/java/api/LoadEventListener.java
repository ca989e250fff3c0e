package api;

import ad.render.AdErrorInfo;

/**
 * The app's listener for the outcome of loading an ad.
 */
public interface LoadEventListener {
    void onEvriVikLoad(Object ad);

    void onEvriVikLoadError(Object ad, AdErrorInfo errorInfo);
}
