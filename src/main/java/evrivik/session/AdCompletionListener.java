package evrivik.session;

/**
 * Notified when the ad is closed.
 */
public interface AdCompletionListener {
    /**
     * Called by AdEventReporter on close, but not on dismiss or skip.
     */
    void onDismissed();
}
