package model;

/**
 * Identifies an ad creative (its ccId); equal ids name the same content.
 */
public final class ContentId {
    public final String id;

    public ContentId(String id) {
        this.id = id;
    }

    public final String value() {
        return id;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof ContentId && id.equals(((ContentId) o).id);
    }

    @Override
    public final int hashCode() {
        return id.hashCode();
    }
}
