package media.cache.loader;

/**
 * Marker for the receiver of a CacheLoader's errors and formats; the player implements it.
 */
public interface EventSinkProvider {
}
