/*
 * Chain exposes the call, its request and proceed, which takes a Request and returns a Response.
 */
package http;

public interface Interceptor {

    Response intercept(Chain chain);

    public static interface Chain {

        Call call();

        Response proceed(Request request);

        Request request();
    }
}
