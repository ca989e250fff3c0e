/*
 * Immutable pair of a URL and an enabled flag.
 */
package evrivik.session;

public final class AdIdentity {
    public final String url;
    public final boolean enabled;

    public AdIdentity(String url, boolean enabled) {
        this.url = url;
        this.enabled = enabled;
    }
}
