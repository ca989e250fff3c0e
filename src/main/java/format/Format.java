package format;

/**
 * The device-session facts that go with each report.
 */
public final class Format {
    public final boolean audible;

    public Format(boolean audible) {
        this.audible = audible;
    }

    public boolean isAudible() {
        return this.audible;
    }
}
