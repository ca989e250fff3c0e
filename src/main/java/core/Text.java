package core;

/** String helpers of the SDK. */
public final class Text {
    private Text() {
    }

    /** A builder that already holds prefix, for messages and names built in steps. */
    public static StringBuilder builder(String prefix) {
        return new StringBuilder(prefix);
    }
}
