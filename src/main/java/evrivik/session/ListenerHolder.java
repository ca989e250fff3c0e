package evrivik.session;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * The app's listeners of one ad, held weakly so that the SDK does not keep them alive, and the ad
 * object they are told about.
 */
public final class ListenerHolder {
    public final Object ad;
    public final Reference listener;
    public final Reference eventListener;
    public final Reference loadListener;
    public final Reference completionListener;
    public final Reference sessionRef;
    /**
     * Set on the main thread by AdEventReporter.postPrepare and postReady, in that order.
     */
    public boolean prepared;
    public boolean isReady;

    public ListenerHolder(Object ad, Object listener, Object eventListener, Object loadListener, Object completionListener, Object session) {
        this.ad = ad;
        this.listener = new WeakReference<>(listener);
        this.eventListener = new WeakReference<>(eventListener);
        this.loadListener = new WeakReference<>(loadListener);
        this.completionListener = new WeakReference<>(completionListener);
        this.sessionRef = new WeakReference<>(session);
    }

    public void prepare() {
        this.prepared = true;
    }

    public void ready() {
        this.isReady = true;
    }
}
