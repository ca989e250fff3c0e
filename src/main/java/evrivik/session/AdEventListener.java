package evrivik.session;

import ad.render.AdErrorInfo;

/**
 * The SDK's internal playback listener; AdEventReporter tells it after the app's ViewEventListener.
 */
public interface AdEventListener {
    void onImpression();

    void onError(AdErrorInfo errorInfo);

    void onPlay();

    void onClick();

    void onPause();

    void onViewThrough();
}
