/*
 * Runnable that first tells the client's listener it is closing, then releases the client's
 * connection and handler thread.
 */
package http.download;

public final class CleanupTask implements Runnable {
  public final HttpDownloadClient client;

  public CleanupTask(HttpDownloadClient client) {
    this.client = client;
  }

  @Override
  public final void run() {
    this.client.listener.onClose();
    this.client.release();
  }
}
