package api;

import ad.render.AdErrorInfo;

/**
 * The app's listener for what happens to a shown ad; ad is the app-facing ad object.
 */
public interface ViewEventListener {
    void onEvriVikImpression(Object ad);

    void onEvriVikReplay(Object ad);

    void onEvriVikClick(Object ad);

    void onEvriVikPause(Object ad);

    void onEvriVikRecover(Object ad);

    void onEvriVikClose(Object ad);

    void onEvriVikViewThrough(Object ad);

    void onEvriVikResume(Object ad);

    void onEvriVikStart(Object ad);

    void onEvriVikStall(Object ad);

    void onEvriVikViewError(Object ad, AdErrorInfo errorInfo);
}
