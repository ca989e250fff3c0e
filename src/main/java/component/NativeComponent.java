package component;

/**
 * A piece of ad content fetched from the network, named by its URL.
 */
public class NativeComponent {
    public final String url;

    public NativeComponent(String url) {
        this.url = url;
    }
}
