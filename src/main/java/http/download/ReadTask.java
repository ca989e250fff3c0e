package http.download;

import android.os.Handler;

import common.Result;

public final class ReadTask implements Runnable {
  public final HttpDownloadClient client;

  public ReadTask(HttpDownloadClient client) {
    this.client = client;
  }

  @Override // java.lang.Runnable
  public final void run() {
    // A fresh buffer per task, so data already handed to onData is never overwritten by a later
    // read.
    byte[] buffer = new byte[8192];
    Result resultRead = this.client.connection.read(buffer);
    if (!resultRead.success) {
      this.client.reportError(resultRead.error);
      return;
    }
    int count = ((Integer) resultRead.value).intValue();
    // A negative count marks end of stream and finishes the download.
    if (count < 0) {
      this.client.listener.onComplete();
      this.client.release();
    } else {
      this.client.listener.onData(buffer, count);
      HttpDownloadClient httpDownloadClient = this.client;
      Handler handler = httpDownloadClient.handler;
      // Reposting after each chunk keeps every 8192-byte read a separate handler message.
      handler.post(new ReadTask(httpDownloadClient));
    }
  }
}
