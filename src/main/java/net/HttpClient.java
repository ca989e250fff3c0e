package net;

/**
 * The SDK's HTTP client; it opens connections the same way as any ConnectionFactory.
 */
public interface HttpClient extends ConnectionFactory {
}
