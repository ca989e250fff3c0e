/*
 * Two fields are equal and hash alike exactly when their names are equal, so they work as map
 * keys.
 */
package meta;

/** One named field of a source. */
public final class SourceField {
    public final String name;

    public SourceField(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SourceField && ((SourceField) other).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
