/*
 * Releases a completed request: its asset leaves the inProgress set of every attached download,
 * and schedule then drops the request from activeRequests and fills the freed slot.
 */
package download;

public final class RemoveTask implements Runnable {

    public final DownloadManager manager;
    public final DownloadRequest request;

    public RemoveTask(DownloadManager manager, DownloadRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void run() {
        for (ActiveDownload download : this.request.downloads) {
            download.inProgress.remove(this.request.asset);
        }
        this.manager.schedule(this.request);
    }
}
