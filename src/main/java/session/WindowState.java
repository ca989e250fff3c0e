package session;

/** Whether an ad's view is in a window and the ad is ready, shared by the view and its controller. */
public final class WindowState {
    public boolean attached;
    public boolean ready;
    public Object adController;

    public WindowState(Object adController) {
        this.adController = adController;
    }
}
