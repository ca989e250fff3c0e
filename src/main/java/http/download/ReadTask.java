/*
 * Reads one chunk of up to 8192 bytes from the client's connection and either hands it to the
 * listener and posts another ReadTask, or on end of stream reports completion and releases the
 * client. Reading thus continues as a chain of handler messages until end of stream or an error.
 */
package http.download;

import common.Result;
import evrivik.session.LoadException;

public final class ReadTask implements Runnable {
  public final HttpDownloadClient client;

  public ReadTask(HttpDownloadClient client) {
    this.client = client;
  }

  @Override
  public final void run() {
    // A fresh buffer per task means data already passed to onData is not overwritten by the next
    // read.
    byte[] buffer = new byte[8192];
    Result<Integer, LoadException> resultRead = this.client.connection.read(buffer);
    if (!resultRead.success) {
      this.client.reportError(resultRead.error);
      return;
    }
    int count = resultRead.value;
    // A negative count marks end of stream; zero still counts as data and schedules another read.
    if (count < 0) {
      this.client.listener.onComplete();
      this.client.release();
    } else {
      this.client.listener.onData(buffer, count);
      this.client.handler.post(new ReadTask(this.client));
    }
  }
}
