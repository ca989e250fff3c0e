package component;

/**
 * A piece of ad content fetched from the network; name is its URL.
 */
public class NativeComponent {
    public final String name;

    public NativeComponent(String name) {
        this.name = name;
    }
}
