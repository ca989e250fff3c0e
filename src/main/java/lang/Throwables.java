package lang;

/** Throwable helpers. */
public final class Throwables {
    private Throwables() {
    }

    /** Attaches suppressed to target; a throwable cannot suppress itself, so that is skipped. */
    public static void addSuppressed(Throwable target, Throwable suppressed) {
        if (target != suppressed) {
            target.addSuppressed(suppressed);
        }
    }
}
