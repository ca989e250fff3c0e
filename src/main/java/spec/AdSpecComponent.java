package spec;

/** One behaviour of an ad spec; type counts from 1 (e.g. completion: 1 stays, 2 and 3 reset). */
public final class AdSpecComponent {
    public final int type;

    public AdSpecComponent(int type) {
        this.type = type;
    }
}
