/*
 * Opens and connects a GET request for the client's URL, limited to a byte range when one is
 * given, then posts ResponseHandler to the client's handler. An open or connect failure is
 * reported through the client, which also releases it.
 */
package http.download;

import common.Result;
import evrivik.session.LoadException;
import net.Connection;

public final class RangeRequestTask implements Runnable {
  public final HttpDownloadClient client;

  public final int start;

  public final int length;

  public RangeRequestTask(HttpDownloadClient client, int start, int length) {
    this.client = client;
    this.start = start;
    this.length = length;
  }

  @Override
  public final void run() {
    // Range header cases: start 100, length 0 gives "bytes=100-"; start 100, length 50 gives
    // "bytes=100-149"; start 0 with length 0 sends no Range header and asks for the whole
    // resource.
    String range = this.start > 0 && this.length == 0 ? String.format("bytes=%d-", this.start) : this.length > 0 ? String.format("bytes=%d-%d", this.start, (this.start + this.length) - 1) : null;
    Result<Connection, LoadException> result = this.client.connectionFactory.open(this.client.request.url, "GET", null, range, null, null, 60000, 60000);
    if (!result.success) {
      this.client.reportError(result.error);
      return;
    }
    Connection connection = result.value;
    // The connection is stored before connect so that release closes it even when connect fails.
    this.client.connection = connection;
    Result<Void, LoadException> connect = connection.connect();
    if (!connect.success) {
      this.client.reportError(connect.error);
      return;
    }
    // The response is examined as a separate task on the handler thread, not inside this run.
    this.client.handler.post(new ResponseHandler(this.client));
  }
}
