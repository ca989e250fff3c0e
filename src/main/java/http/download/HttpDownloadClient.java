/*
 * Holds the shared state for one download: the request, the listener, the connection factory and a
 * dedicated HandlerThread whose Handler runs the download's tasks one at a time. RangeRequestTask
 * sets the connection field, ResponseHandler and ReadTask read from it, and each task posts its
 * follow-up to the handler. reportError and release end the download by closing the connection and
 * stopping the thread.
 */
package http.download;

import android.os.Handler;
import android.os.HandlerThread;

import core.Text;

import evrivik.session.LoadException;

import component.NativeComponent;

import net.Connection;
import net.ConnectionFactory;

public final class HttpDownloadClient {
  public final DownloadListener listener;

  public final NativeComponent request;

  public ConnectionFactory connectionFactory;

  public Handler handler;

  public HandlerThread thread;

  public Connection connection;

  public HttpDownloadClient(NativeComponent component, DownloadListener listener, ConnectionFactory factory) {
    this.request = component;
    this.listener = listener;
    this.connectionFactory = factory;
    // The thread is started at once and named after the request URL; the handler below is bound to
    // its looper, so posted tasks run on that thread.
    this.thread = new HandlerThread(Text.builder("HttpDownloadClient for ").append(component.url).toString());
    this.thread.start();
    this.handler = new Handler(this.thread.getLooper());
  }

  public final void reportError(LoadException exception) {
    this.listener.onError(exception);
    release();
  }

  /**
   * Once this runs, handler and thread are null, so no task may post to the handler or release the
   * client again afterwards.
   */
  public final void release() {
    if (this.connection != null) {
      this.connection.close();
      this.connection = null;
    }
    this.handler = null;
    this.thread.quit();
    this.thread = null;
  }
}
