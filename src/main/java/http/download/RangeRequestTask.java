package http.download;

import java.util.regex.Pattern;

import common.Result;

public final class RangeRequestTask implements Runnable {
  public final HttpDownloadClient client;

  public final int start;

  public final int length;

  public RangeRequestTask(HttpDownloadClient client, int start, int length) {
    this.client = client;
    this.start = start;
    this.length = length;
  }

  @Override // java.lang.Runnable
  public final void run() {
    int nStart = this.start;
    int nLength = this.length;
    Pattern pattern = ContentRangeParser.RANGE_PATTERN;
    // Positive start with zero length asks for everything from start, e.g. bytes=100-. A positive
    // length gives an inclusive end, so start 100 and length 50 give bytes=100-149. Otherwise no
    // Range header is sent and the whole resource is requested.
    String range = nStart > 0 && nLength == 0 ? String.format("bytes=%d-", Integer.valueOf(nStart)) : nLength > 0 ? String.format("bytes=%d-%d", Integer.valueOf(nStart), Integer.valueOf((nStart + nLength) - 1)) : null;
    HttpDownloadClient httpDownloadClient = this.client;
    net.ConnectionFactory connectionFactory = httpDownloadClient.connectionFactory;
    String name = httpDownloadClient.request.name;
    Result result = connectionFactory.open(name, "GET", null, range, null, null, 60000, 60000);
    if (!result.success) {
      this.client.reportError(result.error);
      return;
    }
    net.Connection connection = (net.Connection) result.value;
    // Stored before connect so release can close it even when connect fails.
    this.client.connection = connection;
    Result connect = connection.connect();
    if (!connect.success) {
      this.client.reportError(connect.error);
      return;
    }
    HttpDownloadClient downloadClient = this.client;
    // The response is handled as a separate message on the client's handler thread.
    downloadClient.handler.post(new ResponseHandler(downloadClient));
  }
}
