package http;

/**
 * An HTTP response as Call, Callback and Interceptor pass it along; they read nothing of it yet.
 */
public final class Response {
}
