package http;

/**
 * An HTTP request as Call, Callback and Interceptor pass it along; they read nothing of it yet.
 */
public final class Request {
}
