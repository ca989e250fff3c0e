/*
 * Empty marker interface whose nested Listener type also declares nothing.
 */
package media.cache.loader;

public interface Loader {
    interface Listener {}
}
