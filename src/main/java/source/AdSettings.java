package source;

/** A visible share within viewabilityTolerance of the whole counts as fully visible. */
public final class AdSettings {
    public double viewabilityTolerance;
}
