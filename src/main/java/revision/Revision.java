package revision;

/**
 * A version of the cached ad list; a new list with new content gets a new revision.
 */
public final class Revision {
    public final long number;

    public Revision(long number) {
        this.number = number;
    }
}
