package request;

/**
 * A download handed to an observer.
 */
public abstract class LoadRequest {
}
