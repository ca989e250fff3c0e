package tracking;

/**
 * The ad server's opaque context for one ad, sent back with the impression.
 */
public final class AdContext {
    public final String value;

    public AdContext(String value) {
        this.value = value;
    }
}
