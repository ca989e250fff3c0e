package ad.render;

/**
 * The outcome of one NetworkClient request: ok for a 2xx answer.
 */
public final class HttpResponseWrapper {
    public final boolean ok;

    public HttpResponseWrapper(boolean ok) {
        this.ok = ok;
    }
}
