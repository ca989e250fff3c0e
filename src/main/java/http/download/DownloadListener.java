/*
 * Receives the download events raised by the http.download tasks: plain start, resumed length,
 * accepted range, data chunks, completion, errors and close.
 */
package http.download;

import evrivik.session.LoadException;

public interface DownloadListener {
  void onClose();

  void onComplete();

  void onData(byte[] buffer, int length);

  void onError(LoadException loadException);

  void onRangeAccepted(int start, int end, int wholeLength);

  void onResume(int wholeLength);

  void onStart();
}
