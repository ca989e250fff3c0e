package spec;

/** How an ad behaves in one ad format; completion says what happens when the movie ends. */
public final class AdSpec {
    public final AdSpecComponent completion;

    public AdSpec(AdSpecComponent completion) {
        this.completion = completion;
    }
}
