package request;

/**
 * Follows a download: its start, each block received and its end.
 */
public interface ProgressObserver {
    void onStreamEnded();

    /** length bytes are downloaded so far; complete when that is the whole resource */
    void onDownloadStarted(int length, boolean complete, RequestController.ChildRequest request, boolean notifyPending);

    void onDataReceived(byte[] buffer, int offset, int size, int offsetFromResourceFileHead);

    void onNotifyRequested();

    boolean isStarted();
}
