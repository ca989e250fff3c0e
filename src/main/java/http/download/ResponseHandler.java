/*
 * Reads the response status of the client's connection and decides how the download proceeds. A
 * 206 must carry a Content-Range whose start, end and whole length all parse, which go to
 * onRangeAccepted before reading starts; 416 is treated as already complete; any other 2xx starts
 * a plain read via onStart. Every other outcome becomes a LoadException chosen by status class and
 * ends the download through reportError.
 */
package http.download;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

import java.util.regex.Pattern;

import common.Result;

public final class ResponseHandler implements Runnable {
  public final HttpDownloadClient client;

  public ResponseHandler(HttpDownloadClient client) {
    this.client = client;
  }

  @Override
  public final void run() {
    // Failing to obtain a status code ends the download with that error.
    Result<Integer, LoadException> responseCode = this.client.connection.getResponseCode();
    if (!responseCode.success) {
      this.client.reportError(responseCode.error);
      return;
    }
    int code = responseCode.value;
    LoadException loadException;
    // The three Content-Range values are checked in order, and the first one that can't be parsed
    // picks the error code.
    if (code == 206) {
      String header = this.client.connection.header("Content-Range");
      Pattern rangePattern = ContentRangeParser.RANGE_PATTERN;
      // parseGroup returns a negative value when the value is unavailable, which is treated as a
      // failure.
      int start = ContentRangeParser.parseGroup(header, rangePattern, 1);
      if (start < 0) {
        loadException = new LoadException(ErrorCode.HTTP_DOWNLOAD_CLIENT_CONTENT_RANGE_START_POSITION_UNAVAILABLE_FOR_206);
      } else {
        int end = ContentRangeParser.parseGroup(header, rangePattern, 2);
        if (end < 0) {
          loadException = new LoadException(ErrorCode.HTTP_DOWNLOAD_CLIENT_CONTENT_RANGE_END_POSITION_UNAVAILABLE_FOR_206);
        } else {
          // The whole length is read with LENGTH_PATTERN, a separate pattern from the start and
          // end values.
          int wholeLength = ContentRangeParser.parseGroup(header, ContentRangeParser.LENGTH_PATTERN, 1);
          if (wholeLength >= 0) {
            this.client.listener.onRangeAccepted(start, end, wholeLength);
            // Only this fully parsed 206 path goes on to read the body.
            this.client.handler.post(new ReadTask(this.client));
            return;
          }
          loadException = new LoadException(ErrorCode.HTTP_DOWNLOAD_CLIENT_CONTENT_RANGE_WHOLE_LENGTH_UNAVAILABLE_FOR_206);
        }
      }
    } else if (code == 416) {
      // Requested range lies beyond the end: the content is already complete.
      // No body is read here; the listener gets the whole length, then completion.
      int wholeLength = ContentRangeParser.parseGroup(this.client.connection.header("Content-Range"), ContentRangeParser.LENGTH_PATTERN, 1);
      if (wholeLength >= 0) {
        this.client.listener.onResume(wholeLength);
        this.client.listener.onComplete();
        this.client.release();
        return;
      }
      loadException = new LoadException(ErrorCode.HTTP_DOWNLOAD_CLIENT_CONTENT_RANGE_WHOLE_LENGTH_UNAVAILABLE_FOR_416);
    } else {
      // Integer division groups codes by class: 204 gives 2, 302 gives 3, 503 gives 5. Codes 1xx,
      // below 100 or 600 and above fall to the generic error. 206 and 416 were already handled
      // above.
      int codeClass = code / 100;
      if (codeClass == 2) {
        this.client.listener.onStart();
        this.client.handler.post(new ReadTask(this.client));
        return;
      }
      if (codeClass == 3) {
        loadException = new LoadException(ErrorCode.HTTP_DOWNLOAD_CLIENT_UNEXPECTED_RESPONSE_CODE_3XX);
      } else if (codeClass == 4) {
        loadException = new LoadException(ErrorCode.HTTP_DOWNLOAD_CLIENT_UNEXPECTED_RESPONSE_CODE_4XX);
      } else if (codeClass == 5) {
        loadException = new LoadException(ErrorCode.HTTP_DOWNLOAD_CLIENT_UNEXPECTED_RESPONSE_CODE_5XX);
      } else {
        loadException = new LoadException(ErrorCode.HTTP_DOWNLOAD_CLIENT_UNEXPECTED_RESPONSE_CODE);
      }
    }
    // Every branch that did not return ends here; reportError notifies the listener and then
    // releases the client.
    this.client.reportError(loadException);
  }
}
