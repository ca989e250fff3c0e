/*
 * Represents a cancellable request that is run either synchronously or through a Callback.
 */
package http;

public interface Call extends Cloneable {

    void cancel();

    Response execute();

    void enqueue(Callback callback);

    boolean isCanceled();

    public static interface Factory {
        Call newCall(Request request);
    }
}
