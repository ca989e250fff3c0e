package model;

/**
 * Identifies an ad's content; equal values are the same content.
 */
public final class ContentId {
    public final String value;

    public ContentId(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContentId && this.value.equals(((ContentId) o).value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.value;
    }
}
